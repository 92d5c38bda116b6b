/*
 * Full-screen video player that picks a video view by platform level, plays the intent's data URI,
 * starts at a time passed in the intent, and closes itself when playback completes. Local file:
 * URIs are opened as a stream and handed over as a file descriptor, and any other URI goes
 * straight to the view. The lifecycle callbacks share the view fields, the stream, the wake lock
 * and the saved beacon mode. onCreate builds everything and takes the lock, onResume restarts
 * playback and forces beacon background mode, onPause pauses, restores that mode and releases the
 * lock, and onStop closes the stream.
 */
package com.ixtanix.android.vdarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.ixtanix.vidibeacon.BeaconManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

@SuppressWarnings("deprecation")
public class MoviePlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {
    /**
     * Read from the intent data in onCreate without a null check, so the launching intent must
     * carry a URI.
     */
    private Uri url;
    /**
     * Exactly one of the two views is created in onCreate, chosen by SDK level. The other stays
     * null, and every method tests the Jelly Bean view first.
     */
    private CustomVideoViewBeforeJB mVideoView_old;
    private CustomVideoViewJellyBeans mVideoViewJB;
    /**
     * Acquired only in onCreate, released in onPause if still held, and dropped in onStop; it
     * stays null if acquiring it failed.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Start position in seconds, converted to milliseconds for seekTo; for example 12.5 becomes
     * 12500.
     */
    private double startTime = 0;
	/**
	 * Kept open while the view plays from its file descriptor, and closed in onStop.
	 */
	private FileInputStream stream = null;

    /**
     * Does nothing when both views are null, as they are after onDestroy.
     */
    private void pauseMovie() {
        if (mVideoViewJB != null) {
            mVideoViewJB.pause();
        } else if (mVideoView_old != null) {
            mVideoView_old.pause();
        }
    }

    /**
     * Used by the error dialogs, so an unplayable video stops the player and closes the activity.
     */
    private void stopAndFinish() {
        if (mVideoViewJB != null) {
            mVideoViewJB.stopPlayback();
        } else if (mVideoView_old != null) {
            mVideoView_old.stopPlayback();
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Lifts the notification suppression that onResume set while the player was in front.
        if (VDARSDKController.getInstance() != null) {
            VDARSDKController.getInstance().setPreventNotification(false);
        }
        
        pauseMovie();

        BeaconManager bm = BeaconManager.getInstanceForApplication(this);

        if (bm != null) {
          // Puts back the mode that onResume recorded before forcing background mode.
          bm.setBackgroundMode(isScanningInBackground);
        }

        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Beacon manager mode captured in onResume; it stays false if no manager was available then.
     */
    private boolean isScanningInBackground = false;

    @Override
    public void onResume() {
        super.onResume();

        if (VDARSDKController.getInstance() != null) {
            VDARSDKController.getInstance().setPreventNotification(true);
        }

        BeaconManager bm = BeaconManager.getInstanceForApplication(this);

        if (bm != null) {
          isScanningInBackground = bm.isBackgroundMode();

          // Forces background mode while the video is in the foreground, after saving the previous
          // mode so onPause can restore it.
          bm.setBackgroundMode(true);
        }

        if (mVideoViewJB != null) {
            mVideoViewJB.start();
        } else if (mVideoView_old != null) {
            mVideoView_old.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        wakeLock = null;

        if (stream != null) {
        	try {
        		stream.close();
        	} catch (Exception e) {}
        	stream = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoView_old = null;
        mVideoViewJB = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // A missing extra yields 0, so playback starts from the beginning.
        startTime = getIntent() != null ? getIntent().getDoubleExtra("startTime", 0) : 0;

        // API 16 is Jelly Bean; only that view gets a transparent background.
        if (Build.VERSION.SDK_INT >= 16) {
            mVideoViewJB = new CustomVideoViewJellyBeans(this);
            mVideoViewJB.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mVideoViewJB.setBackgroundColor(Color.TRANSPARENT);
            mainLayout.addView(mVideoViewJB);
        } else {
            mVideoView_old = new CustomVideoViewBeforeJB(this);
            mVideoView_old.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mainLayout.addView(mVideoView_old);
        }

        setContentView(mainLayout);

        this.url = getIntent().getData();
        VDARSDKController.log(Log.INFO, "", url.toString());

        // Only absolute file: URIs take the file-descriptor path; an absolute URI always has a
        // scheme, so getScheme is non-null here.
        if (url.isAbsolute() && url.getScheme().toLowerCase().equals("file")) {
            // First check if the video is on the local device
            try {
                // File(URI) throws IllegalArgumentException for URIs it cannot map to a path,
                // which the second catch turns into the same error dialog.
                VDARSDKController.log(Log.INFO, "VideoPlayer", "Loading local video " + new File(URI.create(url.toString())).getAbsolutePath());
                stream = new FileInputStream(new File(URI.create(url.toString())).getAbsolutePath());
            } catch (FileNotFoundException e) {
                VDARSDKController.log(Log.ERROR, "VideoPlayer", "Unable to load local video " + url.toString());
                // Show error dialog box
                new AlertDialog.Builder(this).setTitle("Video error").setMessage("Unable to play video: " + e.getLocalizedMessage())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopAndFinish();
                            }
                        }).setCancelable(false).show();
                // Returning skips playback setup and the wake lock; the dialog cannot be
                // cancelled, so only OK closes the activity.
                return;
            } catch (IllegalArgumentException e) {
                VDARSDKController.log(Log.ERROR, "VideoPlayer", "Unable to load local video " + url.toString());
                new AlertDialog.Builder(this).setTitle("Video error").setMessage("Unable to play video: " + e.getLocalizedMessage())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopAndFinish();
                            }
                        }).setCancelable(false).show();
                return;
            }

			if (stream != null) {
				try {
					if (mVideoViewJB != null) {
						mVideoViewJB.setVideoFD(stream.getFD());
					} else {
						mVideoView_old.setVideoFD(stream.getFD());
					}
				} catch (IOException e) {
					new AlertDialog.Builder(this).setTitle("Video error").setMessage("Unable to play video: " + e.getLocalizedMessage())
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									stopAndFinish();
								}
							}).setCancelable(false).show();
					// The stream is closed and nulled so that onStop does not close it a second
					// time.
					try {
						stream.close();
						stream = null;
					} catch (Exception e2) {}
				}
			}
		} else {
	        if (mVideoViewJB != null) {
	            mVideoViewJB.setVideoURI(url);
	        } else {
	            mVideoView_old.setVideoURI(url);
	        }
        }

        if (mVideoViewJB != null) {
            mVideoViewJB.setOnCompletionListener(this);

            // No playback controls are attached on devices whose model name contains "glass".
            if (!android.os.Build.MODEL.toLowerCase().contains("glass")) {
                mVideoViewJB.setMediaController(new CustomMovieController(this));
            }
            // Seeks before start so playback begins at the requested time.
            mVideoViewJB.seekTo((int) (startTime * 1000));
            mVideoViewJB.start();
        } else {
            mVideoView_old.setOnCompletionListener(this);

            if (!android.os.Build.MODEL.toLowerCase().contains("glass")) {
                mVideoView_old.setMediaController(new CustomMovieController(this));
            }
            mVideoView_old.seekTo((int) (startTime * 1000));
            mVideoView_old.start();
        }

		// Create wake lock
        try {
	        // Any failure here is swallowed and leaves wakeLock null, which onPause and onStop
	        // tolerate.
	        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
	        // FULL_WAKE_LOCK keeps the screen fully lit during playback, and ACQUIRE_CAUSES_WAKEUP
	        // turns the screen on when the lock is acquired.
	        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MoviePlayerActivity");
	        wakeLock.acquire();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mVideoViewJB != null) {
            // The position is in milliseconds, the unit seekTo expects in onRestoreInstanceState.
            outState.putInt("Position", mVideoViewJB.getCurrentPosition());
        } else if (mVideoView_old != null) {
            outState.putInt("Position", mVideoView_old.getCurrentPosition());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Yields 0 when no position was saved, which restarts from the beginning.
        int pos = savedInstanceState.getInt("Position");

        if (mVideoViewJB != null) {
            mVideoViewJB.seekTo(pos);
        } else {
            mVideoView_old.seekTo(pos);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the video closes the player.
        finish();
    }

    /**
     * Adds nothing to MediaController and is used only for the playback controls attached in
     * onCreate.
     */
    private class CustomMovieController extends MediaController {
        public CustomMovieController(Context context) {
            super(context);
        }

    }
}
