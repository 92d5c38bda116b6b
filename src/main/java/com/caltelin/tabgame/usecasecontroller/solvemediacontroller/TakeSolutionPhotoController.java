/*
 * Captures a photo as the solution for one waypoint. It passes the waypoint id to the camera
 * activity as the "waypointId" extra. After the base processing it hands the file to
 * SendPhotoSolutionController.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.caltelin.tabgame.exceptions.UseCaseControllerException;

public class TakeSolutionPhotoController extends AbstractTakePhotoController {
    private static final String LOG_TAG = TakeSolutionPhotoController.class.getSimpleName();

    private Integer waypointId;

    public TakeSolutionPhotoController(final Activity activity, final Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }


    @Override
    protected void setActivityExtras(Intent activityIntent) {
        activityIntent.putExtra("waypointId", waypointId);
    }

    @Override
    protected void postProcessing() {
        // Without a captured file, nothing is sent.
        if (getMediaFile() != null) {
            final SendPhotoSolutionController sendPhotoCtrl = new SendPhotoSolutionController(getActivity(), this.waypointId, getMediaFile());
            try {
                sendPhotoCtrl.execute();
            } catch (UseCaseControllerException e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }
}
