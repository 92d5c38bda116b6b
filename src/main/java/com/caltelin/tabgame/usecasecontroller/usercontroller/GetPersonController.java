/*
 * Fetches the current person from the server for the GETUSER use case and turns the JSON reply
 * into a PersonResponse. The request carries a fixed throwError parameter. On success, the
 * response and its settings part are stored in the two preference singletons before the optional
 * callback gets the data. When the request fails with an OfflineException, the callback gets null
 * instead, so callers must accept a null argument. Whether a progress bar shows while loading is
 * fixed at construction.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.core.callbacks.CallbackAny;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.PersonSettingsPreference;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

public class GetPersonController extends AbstractServerRequestController<PersonResponse> {

    private static final String LOG_TAG = GetPersonController.class.getSimpleName();

    /**
     * Sent as the request's throwError parameter, always with the string value "false".
     */
    private static final String throwError = "false";

    private final boolean showProgressbarWhileLoading;

    /**
     * May be null, in which case runCallback does nothing.
     */
    private final CallbackAny<PersonResponse> callback;

    public GetPersonController(Activity activity, boolean showProgressbarWhileLoading, CallbackAny<PersonResponse> callback) {
        super(activity);

        this.showProgressbarWhileLoading = showProgressbarWhileLoading;
        this.callback = callback;
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.GETUSER;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        IParamsHolder paramHolder = new ParamsHolder<>(getActivity());
        paramHolder.setParameter("throwError", throwError);
        return paramHolder;
    }

    @Override
    public PersonResponse createResponse(JsonObject data) {
        return new PersonResponse(data);
    }

    @Override
    public void onSuccess(PersonResponse data) {
        // The person and then the settings taken from the same response are stored before
        // runCallback, so storage comes first on every success.
        PersonPreference.getInstance().savePersonResponse(data, getActivity());
        PersonSettingsPreference.getInstance().savePersonSettingsResponse(data.getSettingsResponse(), getActivity());

        runCallback(data);
    }

    @Override
    public boolean getShowProgress() {
        return this.showProgressbarWhileLoading;
    }

    @Override
    protected void onAfterOfflineException(OfflineException offlineException) {
        // An offline failure reaches the callback as null rather than as an exception.
        runCallback(null);
    }

    private void runCallback(final PersonResponse data) {
        if ( callback != null ){
            callback.call(data);
        }
    }
}
