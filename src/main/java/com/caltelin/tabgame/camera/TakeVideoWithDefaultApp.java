/*
 * Records one video for a waypoint through CameraHelper and returns the file path and timestamp to
 * the caller. On a fresh start, onCreate reads the waypoint id from the launching intent, creates
 * a target file named from event, waypoint, player and the current time, and starts the camera. On
 * recreation, the file path, waypoint id and timestamp come back from saved state instead. When
 * the camera returns, a result is set only if CameraHelper reports a non-null first item, and the
 * activity then finishes in every case.
 */
package com.caltelin.tabgame.camera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.dorvario.camera.CameraHelper;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.pixcore.model.ImageData;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.preferences.SettingsPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TakeVideoWithDefaultApp extends AbstractTakeMediaWithDefaultApp {

    private final static String LOG_TAG = TakeVideoWithDefaultApp.class.getName();

    public final static String PARAM_OUT_IMAGEFILE = "imagefile";
    public final static String PARAM_OUT_TIMESTAMP = "timestamp";
    public final static String PARAM_IN_WAYPOINT_ID = "waypointId";
    public final static String PARAM_RESTORE_WAYPOINTID = "waypointID";
    public final static String PARAM_RESTORE_VIDEOFILEPATH = "videofilepath";
    /**
     * Shares the key "timestamp" with PARAM_OUT_TIMESTAMP, but one goes into saved state and the
     * other into the result intent, so they do not collide.
     */
    public final static String PARAM_RESTORE_TIMESTAMP = "timestamp";

    //video parameters
    public final static int VIDEO_LIMIT_SEC = 15;
    public final static int VIDEO_QUALITY = 0;


    private static final int VIDEO_REQUEST = 2888;
    private File videoFile = null;
    private int waypointId;

    /**
     * Set in getNewFile to the same milliseconds used in the file name, so the returned timestamp
     * matches the name; it stays 0 until then.
     */
    private long imageTimestamp = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // A non-null bundle means recreation, so the camera is not launched again; fields come
        // back in onRestoreInstanceState and the pending result arrives via onActivityResult.
        if (savedInstanceState == null) {
            Log.i(LOG_TAG, "savedInstanceState is null");
            openCameraActivity();
        }
    }

    protected void restoreCameraProperties(Bundle savedInstanceState) {
        // The path is saved only when a file existed, so videoFile stays null if the key is
        // absent.
        if (savedInstanceState.get(PARAM_RESTORE_VIDEOFILEPATH) != null) {
            videoFile = new File(savedInstanceState.getString(PARAM_RESTORE_VIDEOFILEPATH));
        }
        // Absent keys read back as 0 for both the waypoint id and the timestamp.
        waypointId = savedInstanceState.getInt(PARAM_RESTORE_WAYPOINTID);
        imageTimestamp = savedInstanceState.getLong(PARAM_RESTORE_TIMESTAMP);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) {
            outState.putString(PARAM_RESTORE_VIDEOFILEPATH, videoFile.getAbsolutePath());
        }
        outState.putInt(PARAM_RESTORE_WAYPOINTID, waypointId);
        outState.putLong(PARAM_RESTORE_TIMESTAMP, imageTimestamp);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreCameraProperties(savedInstanceState);
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    protected void openCameraActivity() {
        // The launching intent must carry extras, or getExtras() is null and this line throws; a
        // missing waypoint key yields 0.
        waypointId = getIntent().getExtras().getInt(PARAM_IN_WAYPOINT_ID);

        Log.i(LOG_TAG, "Open Video Activity");

        // waypointId must be set before this call because it becomes part of the file name.
        videoFile = getNewFile();
        if (videoFile != null) {
            Log.i(LOG_TAG, "Create file for video: " + videoFile.getAbsolutePath());

            CameraHelper.INSTANCE.startCameraForSingleFile(
                    TakeVideoWithDefaultApp.this,
                    videoFile.getAbsolutePath(), true);
        } else {
            Log.e(LOG_TAG, "Can not create a new File for video");
            finish();
        }
    }

    /**
     * Creates a new file in the app's private storage for the video.
     */
    protected File getNewFile() {
        String event = String.valueOf(SettingsPreference
                .getSelectedEvent());
        String player = SettingsPreference.getPlayerID();
        String path = UtilStorage.getPrivateDir(this)
                + String.format(Constants.PATH_SOLUTIONS_MEDIA,
                event);
        imageTimestamp = System.currentTimeMillis();
        // Example: event 7, waypoint 3, player p1 and time 1234567 give
        // event_7_wp_3_player_p1_1234567.mp4.
        String videofilename = String.format("event_%s_wp_%s_player_%s_%d"
                + ".mp4", event, waypointId, player, imageTimestamp);

        // The name is appended without a separator, so it lands inside the media directory only if
        // the formatted path ends with one.
        File newFile = new File(path + videofilename);
        UtilStorage.createNewFile(this, newFile);
        return newFile;
    }

    private void copy(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            // On an IOException the error is only logged, and dst may be left partly written.
            Log.e(LOG_TAG, "", e);
        }
    }

    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // A null cursor gives an empty string rather than null.
            if (cursor == null) return "";
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<ImageData> mediaData = CameraHelper.INSTANCE.handleActivityResult(requestCode, resultCode,
                data);

        // Only the presence of a non-null first entry is checked; its contents are not used.
        if (!mediaData.isEmpty()) {
            ImageData resultData = mediaData.get(0);
            if (resultData != null) {
                // Uses the camera's resultCode and the videoFile chosen before launch, not any
                // path held in resultData.
                setVideoResult(resultCode, videoFile);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Runs whether or not a result was set; without setResult the caller receives the default
        // canceled result.
        finish();
    }

    protected void setVideoResult(int resultCode, File dstFile) {
        // With no file, no result is set and the caller sees a canceled result.
        if (dstFile != null) {
            Intent imageFileOutcome = new Intent();
            imageFileOutcome.putExtra(PARAM_OUT_IMAGEFILE, dstFile.getPath());
            // The timestamp is sent as a String, so callers must read it with getStringExtra, not
            // getLongExtra.
            imageFileOutcome.putExtra(PARAM_OUT_TIMESTAMP, String.valueOf(imageTimestamp));
            setResult(resultCode, imageFileOutcome);
        }
    }
}
