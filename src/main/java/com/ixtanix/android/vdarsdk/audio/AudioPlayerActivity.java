package com.ixtanix.android.vdarsdk.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtanix.android.vdarsdk.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioPlayerActivity extends AppCompatActivity implements AsyncTaskListener {

    private static final String TAG = AudioPlayerActivity.class.getCanonicalName();

    /* Constants required to access the intent data */
    public static final String AUDIO_URL_KEY = "audioLink";
    public static final String IMAGE_URL_KEY = "imgLink";
    public static final String TITLE_KEY = "title";
    public static final String DESCRIPTION_KEY = "textDesc";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String OFFSET_KEY = "offset";

    /**
     * Additional times to use when resuming in the app lifecycle, as well
     * as when opening the app for the first time
     */
    private long mTotalOffset;
    /**
     * mStartOffset is the position in ms to start from. mSleepTime is the wall-clock ms of the
     * last pause while playing, 0 until then. mAdditionalOffsetStart is the wall-clock ms from
     * which onPrepared counts the time to skip.
     */
    private long mStartOffset;
    private long mSleepTime;
    private long mAdditionalOffsetStart;
    private boolean mReleasedOnStop;

    /* Audio */
    private String mAudioLink;
    private MediaPlayer mMediaPlayer;
    private boolean mPlayerPrepared;
    private AudioManager audioManager;

    /* Serves to run a thread to update the progress bar */
    private ScheduledExecutorService mScheduler;
    static final long PLAYBACK_POSITION_UPDATE_INTERVAL = 10; // ms

    /* Image */
    private ImageView mImage;
    private String mImageFilePath;

    /* Text */
    private TextView mText;
    private TextView mTitle;
    private TextView mTimer;

    private Bundle mExtras;

    /* Volume bar */
    private SeekBar mVolumeBar;

    /* Progress bar to show the elapsed time */
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_player_activity_relative);

        // Ties the hardware volume keys to the music stream, which the volume bar and key handling
        // also use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mPlayerPrepared = false;

        /* Get the data from the intent */
        mExtras = getIntent().getExtras();
        if (mExtras == null) {
            // Without extras there is no audio source, so the activity closes before any view
            // setup.
            Log.e(TAG, "Error: Extra data provided to AudioPlayerActivity was null", new NullPointerException());
            finish();
            return;
        }

        // Read as an int, so a long stored under this key yields the default 0.
        mStartOffset = mExtras.getInt(OFFSET_KEY, 0);
        Log.e(TAG, "Starting offset given : " + mStartOffset);

        /* Start the UI */
        initUI();

        String storageDir = this.getCacheDir().getAbsolutePath();
        URI audioLinkUri;

        if (mExtras.getString(AUDIO_URL_KEY) != null) {
            try {
                audioLinkUri = (new URI(mExtras.getString(AUDIO_URL_KEY)));
                Log.i(TAG, "Trying to read audio file with url: " + audioLinkUri.toString());

                // isAbsolute guarantees a non-null scheme. A file URI is passed to the player as a
                // plain path; any other goes through toURL, whose MalformedURLException closes the
                // activity below.
                if (audioLinkUri.isAbsolute() && audioLinkUri.getScheme().toLowerCase().equals("file")) {
                    // this is a local file
                    mAudioLink = audioLinkUri.getPath();
                } else {
                    // this is an online file
                    mAudioLink = audioLinkUri.toURL().toString();
                }

            } catch (URISyntaxException | MalformedURLException e2) {
                Log.e(TAG, "The given url is not valid", e2);
                finish();
                return;
            }

        } else {
            // no source audio link provided
            Log.e(TAG, "Error: No audio link or local path is provided", null);
            finish();
            return;
        }

        /* Start the audio */
        initAudio(mStartOffset);

        /* Try to download / get the image */
        if (mExtras.getString(IMAGE_URL_KEY) != null) {
            URI imgLinkUri;
            try {
                imgLinkUri = (new URI(mExtras.getString(IMAGE_URL_KEY)));
                Log.i(TAG, "Trying to load the image with url: " + imgLinkUri.toString());

                if (imgLinkUri.isAbsolute() && imgLinkUri.getScheme().toLowerCase().equals("file")) {
                    // this is a local file
                    mImageFilePath = imgLinkUri.getPath();

                    // the image is available locally, update the UI with it
                    onTaskCompleted();
                } else {
                    // this is an online file
                    String imgLink = imgLinkUri.toURL().toString();
                    // The path is set before the download starts so initImage finds it when the
                    // task reports success. Every online image goes to the same cache file name
                    // and replaces the previous one.
                    mImageFilePath = storageDir + "/imgName.jpg";

                    // start a task to download the file online
                    DownloadResource downloadImage = new DownloadResource(this, storageDir + "/", "imgName.jpg");
                    // On failure the task never calls back, so initImage does not run and the
                    // layout's default image view stays.
                    downloadImage.execute(imgLink);
                }

            } catch (URISyntaxException | MalformedURLException e2) {
                Log.e(TAG, "The given url/path for the image is not valid, thus the image will not appear.", e2);
                // initImage is not called on this path, so the default image view stays in the
                // layout.
                mImageFilePath = null;
            }

        } else {
            mImageFilePath = null;
            // no image provided, update the UI directly
            onTaskCompleted();
        }

    }

    /* Pause the MediaPlayer when the activity goes in the background */
    @Override
    protected void onPause() {
        super.onPause();

        // pause the mediaPlayer
        if (mMediaPlayer != null && mPlayerPrepared && mMediaPlayer.isPlaying()) {
            stopUpdatingProgress();
            mMediaPlayer.pause();
            mSleepTime = Calendar.getInstance().getTimeInMillis();
        }

    }

    /* Resume the MediaPlayer when going back to the running state */
    @Override
    protected void onResume() {
        super.onResume();

        // resume the mediaPlayer
        if (mMediaPlayer != null && mPlayerPrepared && !mMediaPlayer.isPlaying()) {
            // Seeks forward by the time spent paused so the audio keeps pace with real time.
            // Example: paused at 30000 ms and resumed 4000 ms later gives 34000 ms.
            long gapTime = Calendar.getInstance().getTimeInMillis() - mSleepTime;
            mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + (int)gapTime);
            mMediaPlayer.start();
            startUpdatingProgress();
        }

    }

    /* Stop the mediaPlayer as we exit the app in order to save ressources */
    @Override
    protected void onStop() {
        super.onStop();

        // release the mediaPlayer ressources to allow other apps to use them (memory)
        if (mMediaPlayer != null) {
            // Saves the position before release so onRestart can recreate the player at the same
            // point. onPause has already stopped the progress updates if the player was playing.
            mStartOffset = mMediaPlayer.getCurrentPosition();
            mReleasedOnStop = true;
            mPlayerPrepared = false;
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    /* Restart the mediaPlayer if it was exited */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (mMediaPlayer == null && mReleasedOnStop) {
            mReleasedOnStop = false;
            // mSleepTime is only set in onPause while playing, so at 0 no gap is added. The int
            // cast keeps the low 32 bits, so a gap above Integer.MAX_VALUE ms (about 24.8 days)
            // wraps.
            long gapTime = mSleepTime > 0 ? Calendar.getInstance().getTimeInMillis() - mSleepTime : 0;
            initAudio(mStartOffset + (int)gapTime);
        }

    }

    /**
     * Reads mExtras, so it runs after the null check in onCreate. It runs before initAudio so
     * onPrepared finds the progress bar and timer.
     */
    private void initUI() {
        mImage = (ImageView) findViewById(R.id.ImageDescription);
        mText = (TextView) findViewById(R.id.TextDescription);
        mVolumeBar = (SeekBar) findViewById(R.id.VolumeBar);
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        mTitle = (TextView) findViewById(R.id.Title);
        mTimer = (TextView) findViewById(R.id.TimerView);

        initTitle();
        initText();
        initVolumeBar();
    }

    /* If the mediaPlayer is prepared, go to the desired time and start the mediaPlayer */
    private void startMediaPlayer() {
        // Only seeks to mTotalOffset; onSeekComplete starts playback.
        if (mMediaPlayer != null) {
            if (mPlayerPrepared) {
                Log.e(TAG, "Seeking time " + mTotalOffset);
                mMediaPlayer.seekTo((int)mTotalOffset);
            }
        }
    }

    /* Stop the mediaPlayer if it is prepared */
    private void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mPlayerPrepared) {
                // stop the progressBar thread
                stopUpdatingProgress();

                // stop the mediaPlayer
                mMediaPlayer.stop();
                mPlayerPrepared = false;
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /* Sets up the mediaPlayer depending on the desired offset */
    private void initAudio(long offsetTarget) {
        mTotalOffset = offsetTarget;

        // if the timestamp value was given and no offset was used,
        // use the timestamp then
        if (mExtras.containsKey(TIMESTAMP_KEY) && mStartOffset == offsetTarget) {
            mAdditionalOffsetStart = mExtras.getLong(TIMESTAMP_KEY);
            Log.e(TAG, "Given timestamp : " + mAdditionalOffsetStart, null);
            Log.e(TAG, "Current time : " + Calendar.getInstance().getTimeInMillis(), null);
        } else {
            mAdditionalOffsetStart = Calendar.getInstance().getTimeInMillis();
        }

        // setup the mediaPlayer
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopMediaPlayer();
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                stopMediaPlayer();
                // Returning false also triggers the completion listener. The second
                // stopMediaPlayer call then does nothing, as the player is either nulled or still
                // unprepared.
                return false;
            }
        });

        // once the mediaPlayer is prepared, start to play the audio;
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                // Skips the wall-clock time since the reference so playback lines up with it.
                // Example: an offset of 2000 ms and a timestamp 5000 ms before this callback give
                // a seek to 7000 ms.
                long timeToSkip = Calendar.getInstance().getTimeInMillis() - mAdditionalOffsetStart;

                mTotalOffset += timeToSkip;

                // The flag is set before startMediaPlayer, which seeks only for a prepared player.
                // The progress bar and timer read the duration, which is only available after
                // preparation.
                mPlayerPrepared = true;
                startMediaPlayer();
                initProgressBar();
                initTimer();
            }

        });

        // when the seekTo methode is complete (after player prepared)
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                // Playback starts only here, after the seek issued by startMediaPlayer; without
                // that seek the prepared player would never start. Any later seekTo, as in
                // onResume, also ends up here.
                mMediaPlayer.start();
                Log.e(TAG, "Seek complete. Starting at time : " + mMediaPlayer.getCurrentPosition());
                startUpdatingProgress();
            }
        });

        // set the audio data source (online stream possible)
        try {
            mMediaPlayer.setDataSource(mAudioLink);
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException | IOException e) {
            Log.e(TAG, "An error occurred during the MediaPlayer setup.", e.getCause());
            // On setup failure the activity closes; the null field keeps onStop and onPause from
            // touching the half-built player.
            mMediaPlayer = null;
            finish();
        }

    }

    /* Displays the title if one was provided as an extra data */
    private void initTitle() {
        if (mExtras.containsKey(TITLE_KEY)) {
            mTitle.setText(mExtras.getString(TITLE_KEY));
        } else {
            // no title provided, clear the default Title text
            LinearLayout ll = (LinearLayout) findViewById(R.id.linear_layout);
            if (ll != null) {
                ll.removeView(mTitle);
            }
        }
    }

    /* Verifies the existence of an image to display */
    private void initImage() {
        // Called through onTaskCompleted. Without an image key or a resolved path, the image view
        // is removed from the layout.
        if (mExtras.containsKey(IMAGE_URL_KEY)) {
            if (mImageFilePath != null) {
                if (mImage != null) {
                    mImage.setImageDrawable(Drawable.createFromPath(mImageFilePath));
                }
            } else {
                // no image provided, clear the default Image view
                LinearLayout ll = (LinearLayout) findViewById(R.id.linear_layout);
                if (ll != null) {
                    ll.removeView(mImage);
                }
            }
        } else {
            // no image provided, clear the default Image view
            LinearLayout ll = (LinearLayout) findViewById(R.id.linear_layout);
            if (ll != null) {
                ll.removeView(mImage);
            }
        }
    }

    /* Displays a text description if one was provided as an extra data */
    private void initText() {
        if (mExtras.containsKey(DESCRIPTION_KEY) && mText != null) {
            String description = mExtras.getString(DESCRIPTION_KEY);
            mText.setText(description);
        } else {
            // no text provided, clear the default Text view
            LinearLayout ll = (LinearLayout) findViewById(R.id.linear_layout);
            if (ll != null) {
                ll.removeView(mText);
            }
        }
    }

    /* Sets the progress bar's range and current position from the mediaPlayer */
    private void initProgressBar() {
        if (mPlayerPrepared && mProgressBar != null) {
            mProgressBar.setMax(mMediaPlayer.getDuration());
            mProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
        }
    }

    /* Initializes the elapsed time timer */
    private void initTimer() {
        if (mPlayerPrepared && mTimer != null) {
            int remainingTime = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition();
            mTimer.setText(toTimerFormat(remainingTime));
        }
    }

    /* Initializes the volumeBar and its behavior to the audioManager */
    private void initVolumeBar() {
        if (mVolumeBar == null) {
            return;
        }

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            // set the maximum and the current value
            mVolumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mVolumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            // set the behavior to set the volume of the mediaPlayer
            mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags change the volume, and only while a prepared player exists.
                    // Drags at other times move the bar without changing the stream volume.
                    if (fromUser && mMediaPlayer != null) {
                        if (mPlayerPrepared) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    progress,
                                    0);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onTaskCompleted() {
        initImage();
    }

    /* Allows to run the progress bar on another thread. Makes it run smoothly at the expense of
    slightly more ressources. */
    private void startUpdatingProgress() {
        if (mScheduler == null) {
            mScheduler = Executors.newSingleThreadScheduledExecutor();
        }

        Runnable updateProgressAction =
                new Runnable() {
                    public void run() {
                        // The scheduler thread only posts; views and the player are read on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgressBarCallback();
                                updateTimerCallback();
                            }
                        });
                    }
                };

        mScheduler.scheduleAtFixedRate(
                updateProgressAction, 0, PLAYBACK_POSITION_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /* Stop the thread running the progress bar */
    private void stopUpdatingProgress() {
        if (mScheduler != null) {
            // A shut-down executor rejects new tasks, so the field is cleared and
            // startUpdatingProgress builds a fresh one.
            mScheduler.shutdownNow();
            mScheduler = null;
        }
    }

    /* Update the progress bar's position */
    private void updateProgressBarCallback() {
        // isPlaying and getCurrentPosition throw IllegalStateException on a player in an invalid
        // state. The catch ends the updates instead of throwing on the UI thread.
        try {
            if (mMediaPlayer != null && mPlayerPrepared && mMediaPlayer.isPlaying()) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
                }
            }
        } catch (IllegalStateException e) {
            // the mediaPlayer has reached the end of the media file, so stop all methode calls
            // to this instance
            mScheduler.shutdownNow();
            mScheduler = null;
            Log.e(TAG, "UpdateProgressBarCallback was called after the end of the " +
                    "MediaPlayer file, shutting down scheduler.", e.getCause());
        }

    }

    /* Updates the timer according to the progression of the mediaPlayer */
    private void updateTimerCallback() {
        if (mMediaPlayer != null && mPlayerPrepared && mMediaPlayer.isPlaying() && mTimer != null) {
            int remainingTime = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition();
            mTimer.setText(toTimerFormat(remainingTime));
        }
    }

    /* Behavior to change the sound levels using the volume keys on the device */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (audioManager != null) {
                    if (mVolumeBar != null) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        // Re-reads the stream volume so the bar matches the level the system
                        // settled on.
                        mVolumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                }

                // Volume keys are always consumed here, even when audioManager or the bar is
                // missing and nothing changes.
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (audioManager != null) {
                    if (mVolumeBar != null) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        mVolumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                }

                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /* Converts the time passed (ms) into a negative timestamp format mm:ss */
    private String toTimerFormat(int time) {
        // Minutes are not capped at 59. Example: 125500 ms gives "-02:05", and 3700000 ms gives
        // "-61:40".
        return String.format(Locale.getDefault(), "-%02d:%02d",
                (int)((time / 1000.0 / 60.0)),
                (int)((time / 1000.0 % 60.0)));
    }

}
