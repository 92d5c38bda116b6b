/*
 * Shared base for gallery uploads built on the file-upload controller. It adds the flag
 * isSolutionImage set to "0" to the request parameters and wraps every JSON reply in an
 * EmptySuccessResponse. It maps the outcomes onto two hooks that subclasses supply: postUpload
 * runs on success and also after an OfflineException. postErrorUpload runs after an error response
 * or a client exception.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.response.EmptySuccessResponse;
import com.caltelin.tabgame.usecasecontroller.AbstractUploadFileController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

import java.io.File;

public abstract class UploadGalleryController extends AbstractUploadFileController<EmptySuccessResponse> {
    private static final String LOG_TAG = UploadGalleryController.class
            .getSimpleName();

    UploadGalleryController(Activity activity, File imageFile) {
        super(activity, imageFile);

    }

    @Override
    protected IParamsHolder getParamHolder() {
        // When the inherited holder is null, a new ParamsHolder bound to the activity is used
        // instead. This way the isSolutionImage flag is set in both cases.
        IParamsHolder result = super.getParamHolder();
        if (result == null)
            result = new ParamsHolder<Activity>(getActivity());
        result.setParameter("isSolutionImage", "0");
        return result;
    }

    /**
     * Package-private abstract hooks, so only subclasses in this package can supply them.
     */
    abstract void postUpload();

    abstract void postErrorUpload();

    @Override
    public EmptySuccessResponse createResponse(JsonObject json) {
        return new EmptySuccessResponse(json);
    }

    @Override
    public void onSuccess(EmptySuccessResponse response) {
        postUpload();
    }

    @Override
    protected void onAfterOfflineException(OfflineException offlineException) {
        // An offline failure ends in the same hook as a successful upload, not the error hook.
        postUpload();
    }

    @Override
    protected void onAfterError(ErrorResponse response) {
        postErrorUpload();
    }

    @Override
    public void onException(ClientException clientException) {
        // The inherited exception handling runs first, then the error hook.
        super.onException(clientException);
        postErrorUpload();
    }
}
