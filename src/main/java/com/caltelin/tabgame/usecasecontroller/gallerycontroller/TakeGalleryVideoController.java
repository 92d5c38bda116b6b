/*
 * Starts the TakeVideo activity with no extra intent data. When the result code is OK, it keeps
 * the returned file. It then builds an UploadGalleryVideoController for the stored file and runs
 * it. The activity result arrives through processInteractionOutcome, and the follow-up step
 * happens in postUserInteraction.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.NestedActivity;
import com.caltelin.tabgame.TakeVideo;
import com.caltelin.tabgame.camera.TakePictureOutcome;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.usecasecontroller.AbstractActivityFirstUseCaseController;

import java.io.File;

public class TakeGalleryVideoController extends AbstractActivityFirstUseCaseController<NestedActivity<TakePictureOutcome>, TakeVideo, TakePictureOutcome> {
    private static final String LOG_TAG = TakeGalleryVideoController.class
            .getSimpleName();
    private File videoFile;

    public TakeGalleryVideoController(Activity activity) {
        super(activity);
    }

    public File getVideoFile() {
        return videoFile;
    }

    @Override
    protected Class<TakeVideo> getActivityClass() {
        return TakeVideo.class;
    }

    @Override
    protected void setActivityExtras(Intent intent) {

    }

    @Override
    protected void processInteractionOutcome(TakePictureOutcome interactionOutcome)
            throws UseCaseControllerException, NoSDCardException {

        // On any result code other than OK, videoFile keeps its earlier value, which is null on a
        // fresh controller. postUserInteraction still passes whatever getVideoFile returns to the
        // upload controller.
        if (this.getActitityResultCode() != TakeVideo.RESULT_OK) {
            return;
        }
        videoFile = interactionOutcome.getFile();
    }

    @Override
    protected void postUserInteraction() throws UseCaseControllerException {
        (new UploadGalleryVideoController(getActivity(), getVideoFile()))
                .execute();
    }
}
