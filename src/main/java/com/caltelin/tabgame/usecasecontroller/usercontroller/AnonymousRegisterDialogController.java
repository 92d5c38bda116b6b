/*
 * Runs anonymous sign-up through a name dialog. The entered name goes to
 * AnonymousRegisterSendController, and the email and password it returns are passed to
 * LoginController. The token that login returns is stored through SettingsPreference before the
 * callback receives TRUE. A failed registration deletes the stored token and reruns this
 * controller with the dialog in retry mode. A failed login clears the token and user-based data
 * and reports FALSE.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorvario.client.callbacks.CallbackErrorResponse;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.caltelin.tabgame.dialogs.AbstractUserInputDialog;
import com.caltelin.tabgame.dialogs.AnonymousPlayerNameDialog;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.AnonymousRegisterPersonResponse;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.usecasecontroller.AbstractDialogController;

public class AnonymousRegisterDialogController extends AbstractDialogController<String> {

    private static final String LOG_TAG = AnonymousRegisterDialogController.class.getSimpleName();

    /**
     * Passed to the dialog when it is created, and set to true after a registration error before
     * execute() shows the dialog again.
     */
    private boolean isRetry = false;

    /**
     * May be null, in which case the outcome of the flow is simply not reported.
     */
    private final CallbackAny<Boolean> callback;

    public AnonymousRegisterDialogController(Activity activity, boolean isRetry, CallbackAny<Boolean> callback) {
        super(activity);
        this.isRetry = isRetry;
        this.callback = callback;
    }

    @Override
    protected AbstractUserInputDialog<String> createDialog() {
        return new AnonymousPlayerNameDialog(getActivity(), isRetry);
    }

    @Override
    protected void resumeAfterInteraction(String interactionOutcome, boolean sendRequest) throws UseCaseControllerException, NoSDCardException {
        super.resumeAfterInteraction(interactionOutcome, sendRequest);

        // A null outcome means no name came back from the dialog; a stored test token is then
        // treated as an existing login, so success is reported, otherwise failure.
        if (interactionOutcome == null && !TextUtils.isEmpty(SettingsPreference.getTestToken())) {
            this.onLogin(null);
        } else if (interactionOutcome == null) {
            executeErrorCallback();
        }
    }

    @Override
    protected void doWorkAfterUserInteraction() throws UseCaseControllerException {
        new AnonymousRegisterSendController(getActivity(), getInteractionOutcome(), new CallbackResponse<AnonymousRegisterPersonResponse>() {
            @Override
            public void call(AnonymousRegisterPersonResponse response) {
                AnonymousRegisterDialogController.this.onAnonymousRegisterSuccess(response);
            }
        }, new CallbackErrorResponse() {
            @Override
            public void call(ErrorResponse response) {
                // Deleting the token here means that cancelling the retried dialog reaches the
                // failure branch in resumeAfterInteraction instead of reusing the old token.
                SettingsPreference.deleteTestToken();
                AnonymousRegisterDialogController.this.isRetry = true;
                try {
                    // Shows the dialog again; if this throws, the exception is only logged and the
                    // callback is never called.
                    AnonymousRegisterDialogController.this.execute();
                } catch (UseCaseControllerException e) {
                    Log.e(LOG_TAG, "", e);
                }
            }
        }).execute();
    }

    private void onAnonymousRegisterSuccess(AnonymousRegisterPersonResponse data) {
        // A null registration response ends the flow without calling the callback.
        if (data == null) {
            return;
        }

        try {
            new LoginController(getActivity(), data.getEmail(), data.getPassword(), true, new CallbackResponse<PersonResponse>() {
                @Override
                public void call(PersonResponse response) {
                    AnonymousRegisterDialogController.this.onLogin(response);
                }
            }, new CallbackErrorResponse() {
                @Override
                public void call(ErrorResponse errorResponse) {
                    AnonymousRegisterDialogController.this.onError(errorResponse);
                }
            }).execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    private void onLogin(PersonResponse response) {
        String token = SettingsPreference.getTestToken();

        // On the cancel path the response is null, so the token already stored is written back
        // unchanged.
        SettingsPreference.storeTestToken(response != null ? response.getToken() : token);

        executeSuccessCallback();
    }

    private void onError(final ErrorResponse errorResponse) {
        // Removes the token and user-based data so that no partial login state remains before
        // failure is reported.
        SettingsPreference.deleteTestToken();
        SettingsPreference.clearUserBasedData(getActivity());
        executeErrorCallback();
    }

    private void executeSuccessCallback() {
        if (callback != null) {
            callback.call(Boolean.TRUE);
        }
    }

    private void executeErrorCallback() {
        if (callback != null) {
            callback.call(Boolean.FALSE);
        }
    }
}
