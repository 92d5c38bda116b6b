/*
 * Queues an UPDATE_EVENT server request in the background, with no progress display, no parameters
 * and an empty success handler. preExecute and doWork both do nothing when the user is not logged
 * in or a request for this use case is already in the client's queue. This keeps repeated triggers
 * from stacking duplicate requests.
 */
package com.caltelin.tabgame.usecasecontroller.eventcontroller;

import android.app.Activity;

import com.dorvario.client.RequestClient;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;

public class UpdateEventController extends AbstractServerRequestController<EventResponse> {

    private static final String LOG_TAG = UpdateEventController.class.getSimpleName();

    public UpdateEventController(Activity activity) {
        super(activity);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.UPDATE_EVENT;
    }

    @Override
    protected void preExecute() throws UseCaseControllerException {
        // The same guard is repeated in doWork, so the request is still skipped if either
        // condition holds when the work runs, even though preExecute passed.
        if (!SettingsPreference.isLoggedIn() || RequestClient.INSTANCE.queueContains(getUseCase())) {
            return;
        }
        super.preExecute();
    }

    @Override
    protected void doWork() {
        if (!SettingsPreference.isLoggedIn() || RequestClient.INSTANCE.queueContains(getUseCase())) {
            return;
        }
        super.doWork();
    }

    @Override
    public EventResponse createResponse(JsonObject data) {
        return new EventResponse(data);
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // No request parameters are supplied for this use case.
        return null;
    }

    @Override
    public void onSuccess(EventResponse eventResponse) {
    }

    @Override
    public boolean getShowProgress() {
        return false;
    }
}
