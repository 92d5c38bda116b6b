/*
 * Uploads a solution video using the UPLOAD_VIDEO use case. It shows an OK alert for success or
 * failure on the current foreground activity, with text from the decor view's resources.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;

import java.io.File;

public class UploadSolutionVideoController extends UploadSolutionFileController {
    private static final String LOG_TAG = UploadSolutionVideoController.class.getSimpleName();

    /**
     * Package-private, so only classes in this package can create it, unlike the public photo
     * variant.
     */
    UploadSolutionVideoController(Activity activity, Integer waypointId, String checkOutTime, File mediaFile) {
        super(activity, waypointId, checkOutTime, mediaFile);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.UPLOAD_VIDEO;
    }

    @Override
    protected void postUpload() {
        Util.showAlertOkay(TabtourApp.getCurrentActivity(), getDecorView().getResources().getString(R.string.videoupload_successful), "");
    }

    @Override
    protected void postErrorUpload() {
        Util.showAlertOkay(TabtourApp.getCurrentActivity(), getDecorView().getResources().getString(R.string.videoupload_error), "");
    }
}
