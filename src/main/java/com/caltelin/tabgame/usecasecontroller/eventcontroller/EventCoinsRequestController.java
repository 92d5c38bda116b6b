/*
 * Requests the event's custom coins from the server under the GET_CUSTOM_COINS use case, asking
 * for an image size chosen from screen density and whether the device is a tablet. Success, an
 * error response and an offline failure all end in runCallback. The two failure paths hand the
 * callback null, so the caller can tell them apart from a real EventCoinsResponse.
 */
package com.caltelin.tabgame.usecasecontroller.eventcontroller;

import android.app.Activity;
import android.util.Log;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.interfaces.Response;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventCoinsResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

public class EventCoinsRequestController extends AbstractServerRequestController<EventCoinsResponse> {

    private static final String LOG_TAG = EventCoinsRequestController.class.getSimpleName();
    private CallbackAny<Response> callback;
    private boolean showProgressbarWhileLoading;
    /**
     * Defaults to 1.0, which is kept if the density cannot be read in the constructor.
     */
    private double density = 1.0;

    public EventCoinsRequestController(Activity activity, CallbackAny<Response> callback, boolean
            showProgressbarWhileLoading) {
        super(activity);
        this.callback = callback;
        this.showProgressbarWhileLoading = showProgressbarWhileLoading;
        // A missing Resources or DisplayMetrics object is caught and logged rather than failing
        // construction, leaving density at 1.0.
        try {
            density = activity.getResources().getDisplayMetrics().density;
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Error reading device density", e);
        }
        Log.d(LOG_TAG, "Device density: " + density);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.GET_CUSTOM_COINS;
    }

    @Override
    public EventCoinsResponse createResponse(JsonObject data) {
        // The response is built with the configured server base URL.
        return new EventCoinsResponse(data, SettingsPreference.getBaseUrl());
    }

    @Override
    public void onSuccess(EventCoinsResponse eventCoinsResponse) {
        runCallback(eventCoinsResponse);
    }

    @Override
    protected void onAfterError(ErrorResponse errorResponse) {
        runCallback(null);
    }

    @Override
    protected void onAfterOfflineException(OfflineException e) {
        runCallback(null);
    }

    @Override
    public boolean getShowProgress() {
        return showProgressbarWhileLoading;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        IParamsHolder paramHolder = new ParamsHolder<Activity>(getActivity());
        boolean tablet = Util.isTablet(getActivity());
        // The size depends on density. At 1 or below it is 88 on a tablet and 55 otherwise; above
        // 1 up to 1.5 it is 88; above 1.5 up to 2 it is 110; above 2 up to 3 it is 176; above 4 it
        // is 88. A density above 3 and up to 4 matches no branch and keeps 220, so density 3.5
        // requests 220, while density 2.0 requests 110.
        int size = 220;

        if (density <= 1) {
            size = tablet ? 88 : 55;
        } else if (density <= 1.5) {
            size = 88;
        } else if (density <= 2) {
            size = 110;
        } else if (density <= 3) {
            size = 176;
        } else if (density > 4) {
            size = 88;
        }

        // The chosen size is sent as the string parameter "size", for example "110".
        paramHolder.setParameter("size", String.valueOf(size));
        return paramHolder;
    }

    private void runCallback(EventCoinsResponse data) {
        // A null callback is allowed; the result is then dropped silently.
        if (callback != null) {
            callback.call(data);
        }
    }
}
