/*
 * Shows the briefing for the current event: cached event data fills the views first, then a
 * team-info server request overwrites the name, rank, user name and possibly the points. A
 * flexible countdown appears only when the event has a flexible timer; it starts once the bound
 * service connects, is refreshed on each timer tick and is stopped in onPause. A long press on the
 * title opens a dialog that counts the queued offline requests and chat messages and can restart
 * their delivery. Listeners are attached in onResume and removed in onPause, so the two methods
 * must stay paired.
 */
package com.caltelin.tabgame;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.interfaces.OfflineRequestObjectInterface;
import com.dorvario.pixcore.DorvarioPixCoreActivity;
import com.dorvario.websocket.model.SocketMessage;
import com.dorvario.webview.DorvarioWebView;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.PlayerInfoPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.preferences.WSClientQueuePreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.response.PlayerInfoResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.timer.DorvarioTimerManager;
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class BriefingScreen extends DefaultBackgroundActivity implements View.OnClickListener, View.OnLongClickListener {
    private static final String LOG_TAG = BriefingScreen.class.getSimpleName();
    /**
     * View references are filled once in onCreate and stay valid for the activity's lifetime;
     * countdown lives inside countdownView, which is hidden until the flexible timer starts.
     */
    private TextView name, eventStart, eventEnd, teamName, place, points, teamPoints, countdown;
    private View eventTimeView, countdownView;
    /**
     * showEventTime comes from a boolean resource and showFlexibleTimer from EventPreference, both
     * set in onCreate; together they decide whether the start/end block or the countdown is shown.
     */
    private boolean showEventTime = true, showFlexibleTimer = false;
    private DorvarioWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hardware-acceleration window flag is only set on JELLY_BEAN or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        setContentView(R.layout.briefing);
        name = (TextView) findViewById(R.id.briefing_event_name);
        eventStart = (TextView) findViewById(R.id.briefing_event_start);
        eventEnd = (TextView) findViewById(R.id.briefing_event_end);
        teamName = (TextView) findViewById(R.id.briefing_team_name);
        place = (TextView) findViewById(R.id.briefing_team_platz);
        points = (TextView) findViewById(R.id.briefing_points);
        teamPoints = (TextView) findViewById(R.id.briefing_team_punkte);
        eventTimeView = findViewById(R.id.briefing_event_time_wrapper);
        countdownView = findViewById(R.id.briefingCountdownView);
        countdown = (TextView) findViewById(R.id.briefingCountDown);
        webView = (DorvarioWebView) findViewById(R.id.web_view);
        webView.setTextColor(getString(R.string.app_webview_text_color));
        webView.setUseRTL(SettingsPreference.isRTLLanguage(this));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setShouldPlayFullscreenOnce(true);
        // The points label shows the event's own name for points, taken from EventPreference.
        points.setText(EventPreference.getInstance().getPointsName(this));
        // The resource says whether to hide the time, so it is inverted to get showEventTime.
        showEventTime = !getResources().getBoolean(R.bool.hide_event_time_in_info);
        // Cached event values are written before the team request is sent; the player response,
        // when it arrives, overwrites name and teamPoints.
        fillViewWithEventResponse();
        getTeamInfo();
        showFlexibleTimer = EventPreference.getInstance().hasFlexibleTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are registered here rather than in onCreate because onPause removes the
        // title's long-click listener, and each resume must restore it.
        findViewById(R.id.briefing_team_name).setOnClickListener(this);
        findViewById(R.id.player_name).setOnClickListener(this);
        findViewById(R.id.briefing_title).setOnLongClickListener(this);

        // Start and end times are hidden when the resource disables them or when a flexible timer
        // replaces them with the countdown.
        if (!showEventTime || showFlexibleTimer) {
            eventTimeView.setVisibility(View.GONE);
        }

        webView.onResume();
        // The listener is replaced on every resume and cleared in onPause, so the web view does
        // not keep a reference to a paused activity; returning false from onLinkClicked leaves
        // link handling to the web view.
        webView.setListener(new DorvarioWebView.OnWebViewListener() {
            @Override
            public boolean onLinkClicked(String url) {
                return false;
            }

            @Override
            public void onPageFinished(DorvarioWebView dorvarioWebView) {
                // do nothing
            }

            @Override
            public DorvarioPixCoreActivity getCurrentActivity() {
                return BriefingScreen.this;
            }

            @Override
            public String addToHtmlHeader() {
                return "";
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        super.onServiceConnected(className, binder);

        // The countdown is started only after the service connection, since the timer ticks are
        // delivered through the base activity once bound.
        if (showFlexibleTimer) {
            countdownView.setVisibility(View.VISIBLE);
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        findViewById(R.id.briefing_title).setOnLongClickListener(null);
        webView.onPause();
        webView.setListener(null);
        // Setting the timer interval to 0 stops the ticks that drive updatedFlexibleTimerText.
        stopTimer();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected String getActivityTitle() {
        return EventPreference.getInstance().getCustomInfo(this, EventPreference.getInstance().getEventResponse());
    }

    @Override
    public boolean onLongClick(View v) {
        // Every long press vibrates, even when the view is not handled by the switch; returning
        // true consumes the event.
        Util.singleButtonVibration(this);

        switch (v.getId()) {
            case R.id.briefing_title: {
                //Synchronisieren-Dialog
                String title = getString(R.string.briefing_synchronize_title);
                String message = "";

                // Both queues are written to the debug log only; the dialog text uses the counts
                // read below.
                List<? extends OfflineRequestObjectInterface> offlineRequestObjectList = RequestClient.INSTANCE.queueGetAll(null);
                for (OfflineRequestObjectInterface orO : offlineRequestObjectList) {
                    Log.d(LOG_TAG, "--OfflineRequestObject: " + orO);
                }

                List<SocketMessage> openMessages = new ArrayList<>(WSClientQueuePreference.getInstance().get(this));
                for (SocketMessage message1 : openMessages) {
                    Log.d(LOG_TAG, "--SocketMessage: " + message1);
                }

                // The counts are final so the button listener uses the values from when the dialog
                // opened, not the values at the time of the tap.
                final int clientOpen = RequestClient.INSTANCE.queueGetSize();
                final int chatOpen = WebSocketMaster.getInstance().getTotalMessageCountInQueue();

                if (clientOpen > 0) {
                    // Each plural string is chosen by count and then formatted with the same
                    // count, e.g. 3 queued requests selects the plural form for 3 and fills in
                    // "3".
                    message += "" + String.format(getResources().getQuantityString(R.plurals.briefing_synchronize_solutions, clientOpen, clientOpen), clientOpen);
                }
                if (chatOpen > 0) {
                    String append = getResources().getQuantityString(R.plurals.briefing_synchronize_chat, chatOpen, chatOpen);
                    // The separator is only added when the request text is already present, so a
                    // chat-only message does not start with breaks.
                    if (!message.equals("")) {
                        message += "<br><br>";
                    }
                    message += String.format(append, chatOpen);
                }
                // With both queues empty the message falls back to the all-synchronized text, and
                // no positive button is added.
                if (message.equals("")) {
                    message = getString(R.string.briefing_synchronize_all);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme_Dialog));
                builder.setIcon(R.mipmap.icon);
                builder.setTitle(title);
                // The message is built with HTML breaks and passed through Util.removeHtmlTags
                // before the plain AlertDialog shows it.
                builder.setMessage(Util.removeHtmlTags(message));

                if (clientOpen > 0 || chatOpen > 0) {
                    builder.setPositiveButton(getString(R.string.synchronize), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //synchronize task
                            if (Util.isOnline() && SettingsPreference.isLoggedIn() && EventPreference.getInstance().getEventResponse() != null) {
                                if (clientOpen > 0) {
                                    RequestClient.INSTANCE.startQueue();
                                }
                                if (chatOpen > 0) {
                                    WebSocketMaster.getInstance().reconnect();
                                }
                            }
                        }
                    });
                }
                builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //cancel
                    }
                });

                Util.showDialogSafe(builder);
                break;
            }
        }
        return true;
    }

    private void getTeamInfo() {
        // The controller runs the TEAM_INFO use case and builds a PlayerInfoResponse from the
        // returned JSON via createResponse.
        SimpleServerRequestController<PlayerInfoResponse> teamInfoController = new SimpleServerRequestController<PlayerInfoResponse>
                (this, UseCase.TEAM_INFO, new CallbackResponse<PlayerInfoResponse>() {
                    @Override
                    public void call(PlayerInfoResponse response) {
                        // A non-null response is stored and shown; a null response falls back to
                        // the stored profile, and if that is also null, fillViewWithPlayerResponse
                        // returns without changing the views.
                        if (response != null) {
                            PlayerInfoPreference.getInstance().savePlayerinfoResponse(response, BriefingScreen.this);
                            fillViewWithPlayerResponse(response);
                        } else {
                            fillViewWithPlayerResponse(PlayerInfoPreference.getInstance().getProfileResponse(BriefingScreen.this));
                        }
                    }
                }) {
            @Override
            public PlayerInfoResponse createResponse(JsonObject jsonObject) {
                return new PlayerInfoResponse(jsonObject);
            }
        };
        try {
            teamInfoController.execute();
        } catch (UseCaseControllerException e) {
            Log.d(LOG_TAG, "", e);
        }
    }

    private void fillViewWithPlayerResponse(final PlayerInfoResponse playerInfoResponse) {
        if (playerInfoResponse == null) {
            return;
        }

        name.setText(playerInfoResponse.getEventName());
        place.setText(playerInfoResponse.getPlayerRank());
        // While a SOLVE_WP or SOLVE_WP_FORCE request is still queued, the response's points are
        // not shown, so the locally computed points from QuestListPreference stay visible.
        if (!RequestClient.INSTANCE.queueContains(UseCase.SOLVE_WP) &&
                !RequestClient.INSTANCE.queueContains(UseCase.SOLVE_WP_FORCE)) {
            teamPoints.setText(String.valueOf(playerInfoResponse.getPoints()));
        }
        teamName.setText(playerInfoResponse.getUserName());
    }

    private void fillViewWithEventResponse() {
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse();
        // Without a cached event response, all fields keep their layout defaults.
        if (eventResponse == null) {
            return;
        }

        name.setText(eventResponse.getName());
        // Team points come from the local quest list here, not from the server.
        teamPoints.setText(String.valueOf(QuestListPreference.INSTANCE.getCurrentPoints()));
        eventStart.setText(Util.getFormattedTime(eventResponse.getEvdatum(), eventResponse.getEvstart(), eventResponse.getEvstart()));
        eventEnd.setText(Util.getFormattedTime(eventResponse.getEvenddatum(), eventResponse.getEvende(), eventResponse.getEvende()));

        webView.setRawContent(eventResponse.getEvcommentdt());
    }

    private void startTimer() {
        // If EventPreference reports that the event is not active, the countdown shows 00:00:00
        // and no tick interval is set.
        if (!EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(this)) {
            countdown.setText(getTimeText(0));
            return;
        }

        long currentTimeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(this);
        long flexTimeStamp = EventPreference.getInstance().getFlexEventTimeStamp(this);
        // The tick interval is set to 100 only when the flexible end time is still ahead of server
        // time; otherwise no ticks are scheduled, but the text is still updated once below.
        if (flexTimeStamp > currentTimeStamp) {
            DorvarioTimerManager.INSTANCE.setFixedIntervalForTimer(100);
        }

        updatedFlexibleTimerText();
    }

    @Override
    public void onTimerTick() {
        updatedFlexibleTimerText();
    }

    /**
     * The remaining time is the flexible timestamp minus the current server timestamp; a negative
     * difference is shown as zero.
     */
    private void updatedFlexibleTimerText() {
        if (!showFlexibleTimer) {
            return;
        }

        long currentTimeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(this);
        final long timeStamp = EventPreference.getInstance().getFlexEventTimeStamp(this) - currentTimeStamp;
        if (timeStamp >= 0) {
            // The text is set through runOnUiThread so the update also works when the tick is
            // delivered off the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdown.setText(getTimeText(timeStamp));
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdown.setText(getTimeText(0));
                }
            });
        }
    }

    private void stopTimer() {
        DorvarioTimerManager.INSTANCE.setFixedIntervalForTimer(0);
    }

    /**
     * Joda's Interval rejects an end before its start, so callers pass only values of 0 or more.
     * Only the hours, minutes and seconds fields are printed, each padded to two digits; e.g.
     * 3,725,000 ms gives 1 h 2 min 5 s, printed as "01:02:05".
     */
    private static String getTimeText(long timerDurationLeft) {
        Interval interval = new Interval(0, timerDurationLeft);
        Period period = new Period(interval, PeriodType.yearMonthDayTime());
        return String.format("%1$02d", period.getHours()) + ":" +
                String.format("%1$02d", period.getMinutes()) + ":" +
                String.format("%1$02d", period.getSeconds());
    }

    @Override
    public int getVisibilityOfFooterForDefaultBranding() {
        // The footer for the default branding is visible on this screen.
        return View.VISIBLE;
    }
}
