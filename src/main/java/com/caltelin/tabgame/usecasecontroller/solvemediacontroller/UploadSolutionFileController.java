/*
 * Base class for uploading a solution media file for one waypoint. It adds the check-out date, an
 * isSolutionImage flag of "1" and the waypoint id to the upload parameters. The server answer is
 * parsed as an empty success response, and onSuccess takes no action. Both error responses and
 * client exceptions end in the subclass postErrorUpload.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.response.EmptySuccessResponse;
import com.caltelin.tabgame.usecasecontroller.AbstractUploadFileController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

import java.io.File;

public abstract class UploadSolutionFileController extends AbstractUploadFileController<EmptySuccessResponse> {
    private static final String LOG_TAG = UploadSolutionFileController.class.getCanonicalName();

    private final Integer waypointId;
    private final String checkOutTime;

    /**
     * Package-private, so only classes in this package can call it.
     */
    UploadSolutionFileController(Activity activity, Integer waypointId, String checkOutTime, File mediaFile) {
        super(activity, mediaFile);
        this.waypointId = waypointId;
        this.checkOutTime = checkOutTime;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // The base holder is reused so its own upload parameters are kept; a new holder is created
        // only when the base returns null.
        IParamsHolder paramsHolder = super.getParamHolder();
        if (paramsHolder == null) {
            paramsHolder = new ParamsHolder<>(getActivity());
        }
        paramsHolder.setParameter("date", checkOutTime);
        // Set for every subclass, the video upload included.
        paramsHolder.setParameter("isSolutionImage", "1");
        paramsHolder.setParameter("waypointId", waypointId.toString());
        return paramsHolder;
    }


    @Override
    public EmptySuccessResponse createResponse(JsonObject jsonObject) {
        return new EmptySuccessResponse(jsonObject);
    }

    @Override
    public void onSuccess(final EmptySuccessResponse responseObject) {
    }


    @Override
    protected void onAfterError(ErrorResponse errorResponse) {
        // Error responses skip the base onAfterError; client exceptions below call super first.
        postErrorUpload();
    }

    @Override
    public void onException(ClientException e) {
        super.onException(e);
        postErrorUpload();
    }

    abstract void postUpload();

    abstract void postErrorUpload();


}
