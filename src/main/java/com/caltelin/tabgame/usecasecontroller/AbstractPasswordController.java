/*
 * Keeps asking for a password through PasswordCheckInDialog until the subclass's evalPassword
 * accepts one or the user cancels. Each dialog result passes through resumeAfterInteraction: a
 * cancel or a null evaluation ends the use case like a cancel, an empty string reruns the whole
 * use case with a new dialog in repeat mode, and any other value goes on with the base dialog
 * flow.
 */
package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;

import com.caltelin.tabgame.dialogs.AbstractUserInputDialog;
import com.caltelin.tabgame.dialogs.PasswordCheckInDialog;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.PasswordInformation;

/**
 * Asks for a password until a valid one is entered or the dialog is cancelled.
 */
public abstract class AbstractPasswordController extends AbstractDialogController<PasswordInformation> {

    private final int waypointId;
    /**
     * Passed to each new dialog; once set it is never reset for this controller.
     */
    private boolean repeat = false;

    protected AbstractPasswordController(Activity activity) {
        this(activity, 0);
    }

    protected AbstractPasswordController(Activity activity, int waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }

    protected int getWaypointId() {
        return waypointId;
    }

    @Override
    protected AbstractUserInputDialog<PasswordInformation> createDialog() {
        return new PasswordCheckInDialog(getActivity(), repeat);
    }

    /**
     * @return the accepted password, "" for a wrong password (asked again), null to stop
     */
    protected abstract String evalPassword(PasswordInformation passwordInformation);

    @Override
    protected void resumeAfterInteraction(PasswordInformation interactionOutcome, boolean sendRequest)
            throws UseCaseControllerException, NoSDCardException {
        String password = interactionOutcome == null ? null : evalPassword(interactionOutcome);
        if (password == null) {
            // With null and false the base class calls processInteractionOutcome(null) and skips
            // doWorkAfterUserInteraction and postUserInteraction, so a refusal from evalPassword
            // ends the same way as a cancel.
            super.resumeAfterInteraction(null, false);
        } else if (password.isEmpty()) {
            repeat = true;
            // execute() runs preExecute, doWork and postExecute again, so doWork shows a new
            // dialog; this call returns before the user answers that dialog.
            execute();
        } else {
            super.resumeAfterInteraction(interactionOutcome, sendRequest);
        }
    }
}
