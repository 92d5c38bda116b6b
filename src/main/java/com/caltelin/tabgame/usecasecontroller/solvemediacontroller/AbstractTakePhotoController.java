/*
 * Drives the photo-capture flow on top of the media controller by launching the TakePhoto
 * activity. A captured file is kept only when the result code is RESULT_OK and the outcome is not
 * null. After the interaction, the file goes through UtilDrawable.postProcessing with minimum
 * dimensions of 1024, maximum dimensions of 2048 and JPEG quality 95. Then comes the subclass
 * postProcessing, and finally a copy to external storage.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;

import com.dorvario.pixcore.utils.UtilDrawable;
import com.caltelin.tabgame.TakePhoto;
import com.caltelin.tabgame.camera.TakePictureOutcome;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;

public abstract class AbstractTakePhotoController extends AbstractTakeMediaController<TakePhoto> {
    private static final String LOG_TAG = AbstractTakePhotoController.class.getSimpleName();
    private static final int JPEG_QUALITY = 95;
    private static final float MINIMAGEWIDTH = 1024f;
    private static final float MINIMAGEHEIGHT = 1024f;
    private static final float MAXIMAGEWIDTH = 2048f;
    private static final float MAXIMAGEHEIGHT = 2048f;

    protected AbstractTakePhotoController(Activity activity) {
        super(activity);
    }


    @Override
    protected void processInteractionOutcome(TakePictureOutcome interactionOutcome) {
        // On a cancelled or failed capture, the media file is left as it was.
        if (getActitityResultCode() != Activity.RESULT_OK) {
            return;
        }
        if (interactionOutcome != null) {
            setMediaFile(interactionOutcome.getFile());
        }
    }

    @Override
    protected Class<TakePhoto> getActivityClass() {
        return TakePhoto.class;
    }


    @Override
    protected void postUserInteraction() throws UseCaseControllerException {
        // Runs first so the subclass step and the external copy both work on the processed file.
        UtilDrawable.postProcessing(getMediaFile(), MINIMAGEWIDTH, MINIMAGEHEIGHT, MAXIMAGEWIDTH, MAXIMAGEHEIGHT, JPEG_QUALITY);
        postProcessing();
        copyMediaToExternalStorage();
    }

    protected abstract void postProcessing() throws UseCaseControllerException;


}
