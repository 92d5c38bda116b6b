/*
 * Sends a scanned QR code to the server under the READ_NEW_EVENT use case and passes the parsed
 * EventResponse to the callback. An error response, an offline failure or a client exception each
 * call the callback with null. The request parameters come from the inner ReadEventParamsHolder,
 * built from the stored QR each time getParamHolder is called.
 */
package com.caltelin.tabgame.usecasecontroller.eventcontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.dorvario.ixtanix.enums.DorvarioQRType;
import com.dorvario.ixtanix.models.DorvarioQR;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

public class ReadNewEventController extends AbstractServerRequestController<EventResponse> {

    private static final String LOG_TAG = ReadNewEventController.class.getSimpleName();
    private DorvarioQR dorvarioQR;
    private boolean showProgressbarWhileLoading;
    private CallbackAny<EventResponse> callback;

    public ReadNewEventController(Activity activity, DorvarioQR dorvarioQR, boolean
            showProgressbarWhileLoading, CallbackAny<EventResponse> callback) {
        super(activity);
        this.dorvarioQR = dorvarioQR;
        this.showProgressbarWhileLoading = showProgressbarWhileLoading;
        this.callback = callback;
    }

    @Override
    public EventResponse createResponse(JsonObject data) {
        return new EventResponse(data);
    }

    @Override
    public void onSuccess(EventResponse eventResponse) {
        if (callback != null)
            callback.call(eventResponse);
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // A new holder is built on each call, so it always reflects the QR given to the
        // constructor.
        return new ReadEventParamsHolder(getActivity(), dorvarioQR);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.READ_NEW_EVENT;
    }

    @Override
    protected void onAfterError(ErrorResponse errorResponse) {
        onException();
    }


    @Override
    protected void onAfterOfflineException(OfflineException exception) {
        onException();
    }

    @Override
    public void onException(ClientException cex) {
        // The parent's exception handling runs first; only after that does the callback receive
        // null.
        super.onException(cex);
        onException();
    }

    @Override
    public boolean getShowProgress() {
        return showProgressbarWhileLoading;
    }

    /**
     * This is the shared failure path for all three error hooks. It does nothing when no callback
     * was given.
     */
    private void onException() {
        if (callback != null) {
            callback.call(null);
        }
    }

    /**
     * Chooses exactly one request parameter. A TaskQR sends its event id as "microevent_id". Any
     * other QR type sends its basic QR as "qr". No QR at all sends "qr" with the literal text
     * "emptyQR".
     */
    private class ReadEventParamsHolder extends ParamsHolder<Activity> {

        ReadEventParamsHolder(Activity activity, DorvarioQR dorvarioQR) {
            super(activity);
            if (dorvarioQR != null) {
                if (dorvarioQR.getDorvarioQRType().equals(DorvarioQRType.TaskQR)) {
                    setParameter("microevent_id", dorvarioQR.getEventId());
                } else {
                    setParameter("qr", dorvarioQR.getBasicQR());
                }
            } else {
                setParameter("qr", "emptyQR");
            }
        }

    }

}
