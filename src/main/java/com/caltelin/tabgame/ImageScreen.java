/*
 * Shows a swipeable pager of full-screen images named in the launching Intent and, for a waypoint
 * with an answer time limit, a countdown seek bar. onCreate binds the views and init builds the
 * adapter from the extras. onResume calls checkIfTimeShouldStart, which reads the waypoint, sets
 * up the bar and timer, and starts the timer offset by the time already passed since check-in.
 * onPause cancels the timer and clears timerIsRunning so the next resume can start it again.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.timer.FlexibleTimer;
import com.caltelin.tabgame.viewadapter.FullScreenImageAdapter;
import com.caltelin.tabgame.views.SeekBarWithText;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageScreen extends AbstractServiceActivity {
    private static final String LOG_TAG = ImageScreen.class.getSimpleName();
    public static final String PARAM_FILEPATHS = "PARAM_FILEPATHS";
    public static final String PARAM_BASE_URL = "PARAM_BASE_URL";
    public static final String PARAM_POSITION = "PARAM_POSITION";
    public static final String PARAM_WAYPOINT_ID = "PARAM_WAYPOINT_ID";
    private ViewPager viewPager;
    private Integer waypointId;

    private View seekbarView;
    private SeekBarWithText questSeekBar;
    private TextView questSeekBarText;
    private FlexibleTimer cdTimer;
    /**
     * Set to true only when a countdown actually starts, and checked before starting, so repeated
     * resumes without a pause do not start a second timer.
     */
    private AtomicBoolean timerIsRunning = new AtomicBoolean(false); //shall prevent the timer from starting twice


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.imageview);

        viewPager = (ViewPager) findViewById(R.id.imagePager);
        seekbarView = findViewById(com.caltelin.pavillon.R.id.questSeekBarView);
        questSeekBar = (SeekBarWithText) findViewById(com.caltelin.pavillon.R.id.questSeekBar);
        questSeekBarText = (TextView) findViewById(com.caltelin.pavillon.R.id.questSeekBarTime);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkIfTimeShouldStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancelTimer also nulls cdTimer; without that, setUpCountdownTimer would return early on
        // the next resume and no fresh timer would be built.
        cancelTimer();
        timerIsRunning.set(false);
    }

    private void init() {
        Intent i = getIntent();
        int position = i.getIntExtra(PARAM_POSITION, 0);
        // A missing extra gives 0, which picks Constants.PATH_PICTURES for the adapter instead of
        // Constants.PATH_RAETSEL.
        waypointId = i.getIntExtra(PARAM_WAYPOINT_ID, 0);
        ArrayList<String> filePaths = i.getStringArrayListExtra(PARAM_FILEPATHS);
        String baseUrl = i.getStringExtra(PARAM_BASE_URL);
        FullScreenImageAdapter adapter;
        if(waypointId.equals(0)) {
            adapter = new FullScreenImageAdapter(getSupportFragmentManager(), this, filePaths, baseUrl, Constants.PATH_PICTURES);
        } else {
            adapter = new FullScreenImageAdapter(getSupportFragmentManager(), this, filePaths, baseUrl, Constants.PATH_RAETSEL);
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on every scroll callback, so pageChanged can receive the same position
                // many times during one swipe.
                adapter.pageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //not needed
            }

            @Override
            public void onPageSelected(int position) {
                //not needed
            }
        });
        // When the position exceeds the adapter count, the pager stays on its first page.
        if(adapter.getCount() >= position) {
            viewPager.setCurrentItem(position);
        }
    }

    private void checkIfTimeShouldStart() {
        WaypointDB dbWP = QuestListPreference.INSTANCE.getWaypoint(waypointId);
        // Without a stored waypoint for this id, no bar is shown and no timer starts.
        if(dbWP == null) {
            return;
        }

        if(dbWP.getAnswerTimeLimit() > 0 && dbWP.getCheckInTimeStamp() > 0
                && !timerIsRunning.get()) {
            long checkInTimeStamp = dbWP.getCheckInTimeStamp();
            // The limit is in seconds and the result is in milliseconds: a limit of 60 gives
            // 60000, and with the margin 60300.
            long mFeedbackTime = dbWP.getAnswerTimeLimit() * 1000;
            //add a 300 ms margin
            long mSecondsToRun = mFeedbackTime + 300;

            setUpSeekbar(questSeekBar, questSeekBarText, mSecondsToRun);
            setUpCountdownTimer(mSecondsToRun, questSeekBar, dbWP);
            long currentTimestamp = EventPreference.getInstance().getCurrentServerTimeStamp(this);
            // With check-in 50 s ago and 60300 ms to run, passedTime is 50000, so the timer starts
            // with 10300 ms left. With 70 s passed, the bar and timer are built but stay hidden
            // and unstarted.
            long passedTime = currentTimestamp - checkInTimeStamp;
            if (passedTime < mSecondsToRun) { //timer is still above zero
                if(cdTimer != null) {
                    cdTimer.startWithPassedTime(passedTime);
                }
                timerIsRunning.set(true);
                if(seekbarView != null) {
                    seekbarView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setUpSeekbar(SeekBarWithText seekbar, TextView seekbarText, long mSecondsToRun) {
        // setMax takes an int, so longer durations are clamped instead of wrapping to a negative
        // value.
        if(mSecondsToRun > Integer.MAX_VALUE) {
            seekbar.setMax(Integer.MAX_VALUE);
        } else {
            seekbar.setMax((int) mSecondsToRun);
        }
        seekbar.setTextView(seekbarText);
        // Consuming every touch stops the user from dragging the countdown bar.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    private void setUpCountdownTimer(long mSecondsToRun, final SeekBarWithText seekbar, final WaypointDB dbWP) {
        // An existing timer is kept as is, and new duration or waypoint values are ignored until
        // cancelTimer clears it.
        if(cdTimer != null) {
            return;
        }

        cdTimer = new FlexibleTimer(mSecondsToRun, 10) {

            public void onTick(long millisUntilFinished) {
                seekbar.setProgress((int)millisUntilFinished);

                // If the waypoint is no longer aktiv, the countdown stops and the bar is hidden.
                if(!dbWP.getStatus().equals(WaypointStatus.aktiv)) {
                    cancelTimer();
                }
            }

            public void onFinish() {
                seekbar.setProgress(0);

                cancelTimer();
            }

        };
    }

    /**
     * timerIsRunning is not reset here, so after a finish or status cancel the timer only restarts
     * once onPause has cleared the flag.
     */
    private void cancelTimer() {
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }
        if(seekbarView != null) {
            seekbarView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }
}
