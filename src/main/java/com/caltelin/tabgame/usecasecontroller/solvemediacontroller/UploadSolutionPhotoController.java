/*
 * Uploads a solution photo using the UPLOAD_IMAGE use case. It shows an OK alert for success or
 * failure on the current foreground activity.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;

import java.io.File;

public class UploadSolutionPhotoController extends UploadSolutionFileController {
    private static final String LOG_TAG = UploadSolutionPhotoController.class.getSimpleName();

    public UploadSolutionPhotoController(Activity activity, Integer waypointId, String checkOutTime, File mediaFile) {
        super(activity, waypointId, checkOutTime, mediaFile);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.UPLOAD_IMAGE;
    }


    @Override
    protected void postUpload() {
        final Activity currentActivity = TabtourApp.getCurrentActivity();
        // The text comes from the decor view's resources, but the dialog is shown on the current
        // foreground activity, which may not be the controller's activity.
        Util.showAlertOkay(currentActivity, getDecorView().getResources().getString(R.string.photoupload_successful_gallery), "");
    }

    @Override
    protected void postErrorUpload() {
        Util.showAlertOkay(TabtourApp.getCurrentActivity(), getDecorView().getResources().getString(R.string.photoupload_error), "");
    }
}
