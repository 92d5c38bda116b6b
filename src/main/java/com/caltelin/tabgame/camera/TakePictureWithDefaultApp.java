/*
 * Takes one picture with the device's camera app, writing it to a new file in app-private storage,
 * and returns that file's path and timestamp as this activity's result. onCreate creates the file
 * and launches the camera only on a fresh start. The save and restore callbacks keep the file
 * path, waypoint id and timestamp if the activity is recreated while the camera is open.
 * onActivityResult then builds the result and finishes.
 */
package com.caltelin.tabgame.camera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvario.camera.CameraHelper;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.pixcore.model.ImageData;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.preferences.SettingsPreference;

import java.io.File;
import java.util.ArrayList;

public class TakePictureWithDefaultApp extends AbstractTakeMediaWithDefaultApp {

    private final static String LOG_TAG = TakePictureWithDefaultApp.class.getName();

    public final static String PARAM_IN_WAYPOINT_ID = "waypointId";

    public final static String PARAM_OUT_IMAGEFILE = "imagefile";
    public final static String PARAM_OUT_TIMESTAMP = "timestamp";

    private static final int CAMERA_REQUEST = 1888;

    public final static String PARAM_RESTORE_WAYPOINTID = "waypointID";
    public final static String PARAM_RESTORE_IMAGEFILEPATH = "imagefilepath";

    public final static String PARAM_RESTORE_TIMESTAMP = "timestamp";

    private File photoFile = null;

    private int waypointId;

    private long imageTimestamp = 0;
    /**
     * Static, so it is shared by every instance; it is set to zero on a fresh create, raised in
     * onCreate and lowered when a camera result arrives.
     */
    private static int runningCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i(LOG_TAG, "onCreate");

        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Log.i(LOG_TAG, "savedInstanceState is null");
            runningCount = 0;
        } else {
            Log.i(LOG_TAG, savedInstanceState.toString());
        }

        // The camera opens only on a fresh create, when the count goes from 0 to 1. A recreated
        // activity has saved state, so it skips this block and waits for the pending result.
        if (++runningCount == 1 && savedInstanceState == null) {
            // The caller must pass an extras bundle; if the waypoint key is absent, getInt returns
            // 0.
            waypointId = getIntent().getExtras().getInt(
                    PARAM_IN_WAYPOINT_ID);

            Log.i(LOG_TAG, "Open Foto Activity");

            // getNewFile also sets imageTimestamp, which is later reported in the result.
            photoFile = getNewFile();
            if (photoFile != null) {
                    CameraHelper.INSTANCE.startCameraForSingleFile(
                            TakePictureWithDefaultApp.this,
                            photoFile.getAbsolutePath(), true);
            }
        }
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is kept so that a recreated instance can still report the file the camera wrote
        // to.
        outState.putString(PARAM_RESTORE_IMAGEFILEPATH,
                photoFile.getAbsolutePath());
        outState.putInt(PARAM_RESTORE_WAYPOINTID, waypointId);
        outState.putLong(PARAM_RESTORE_TIMESTAMP, imageTimestamp);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The file is rebuilt only if a path was saved; otherwise photoFile keeps its current
        // value.
        if (savedInstanceState.get(PARAM_RESTORE_IMAGEFILEPATH) != null) {
            photoFile = new File(
                    savedInstanceState.getString(PARAM_RESTORE_IMAGEFILEPATH));
        }
        waypointId = savedInstanceState.getInt(PARAM_RESTORE_WAYPOINTID);
        imageTimestamp = savedInstanceState.getLong(PARAM_RESTORE_TIMESTAMP);
    }

    /**
     * Creates a new file in the app's private storage for the picture.
     */
    protected File getNewFile() {
        String event = String.valueOf(SettingsPreference
                .getSelectedEvent());
        String player = SettingsPreference.getPlayerID();
        String path = UtilStorage.getPrivateDir(this)
                + String.format(Constants.PATH_SOLUTIONS_MEDIA,
                event);
        imageTimestamp = System.currentTimeMillis();
        // For example, event 3, waypoint 7, player "p1" and timestamp 1000 give
        // "event_3_wp_7_player_p1_1000.jpg".
        String picfilename = String.format("event_%s_wp_%s_player_%s_%d"
                + ".jpg", event, waypointId, player, imageTimestamp);

        File newFile = new File(path + picfilename);
        UtilStorage.createNewFile(this, newFile);
        return newFile;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        runningCount--;
        Log.i(LOG_TAG, "runningCount:" + runningCount);
        ArrayList<ImageData> mediaData = CameraHelper.INSTANCE.handleActivityResult(requestCode, resultCode,
                data);

        // A result is set only when the helper returns a non-null first image; otherwise the
        // activity's default result is left unchanged.
        if (!mediaData.isEmpty()) {
            ImageData resultData = mediaData.get(0);
            if (resultData != null) {
                Intent imageFileOutcome;
                imageFileOutcome = new Intent();
                imageFileOutcome.putExtra(PARAM_OUT_IMAGEFILE, photoFile.getPath());
                // The timestamp is sent as a String, not a long.
                imageFileOutcome.putExtra(PARAM_OUT_TIMESTAMP, imageTimestamp + "");
                setResult(resultCode, imageFileOutcome);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        // The activity finishes whatever the camera returned.
        finish();
    }
}
