package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;

import com.caltelin.tabgame.dialogs.AbstractUserInputDialog;
import com.caltelin.tabgame.dialogs.OnSubmitListener;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;

/**
 * Use case that first shows a dialog and goes on with the user's input.
 *
 * @param <O> the input of the dialog (null if the dialog was cancelled)
 */
public abstract class AbstractDialogController<O> extends AbstractUseCaseController {

    private O interactionOutcome;

    protected AbstractDialogController(Activity activity) {
        super(activity);
    }

    /**
     * @return the dialog to show
     */
    protected abstract AbstractUserInputDialog<O> createDialog();

    @Override
    protected void doWork() throws UseCaseControllerException {
        AbstractUserInputDialog<O> dialog = createDialog();
        if (dialog == null) {
            return;
        }
        dialog.show(new OnSubmitListener<O>() {
            @Override
            public void submitSolutionDialog(O userInput) {
                try {
                    resumeAfterInteraction(userInput, userInput != null);
                } catch (UseCaseControllerException | NoSDCardException e) {
                    Util.showErrorAlert(e, getActivity());
                }
            }
        });
    }

    /**
     * Goes on after the dialog: hands the input to {@link #processInteractionOutcome}; for an input,
     * {@link #doWorkAfterUserInteraction()} (only if sendRequest) and {@link #postUserInteraction()} follow.
     *
     * @param interactionOutcome the input, null if the dialog was cancelled
     * @param sendRequest        whether {@link #doWorkAfterUserInteraction()} is to run
     */
    protected void resumeAfterInteraction(O interactionOutcome, boolean sendRequest)
            throws UseCaseControllerException, NoSDCardException {
        this.interactionOutcome = interactionOutcome;
        processInteractionOutcome(interactionOutcome);
        if (interactionOutcome != null) {
            if (sendRequest) {
                doWorkAfterUserInteraction();
            }
            postUserInteraction();
        }
    }

    /**
     * Handles the input (null if cancelled); does nothing by default.
     */
    protected void processInteractionOutcome(O interactionOutcome) throws UseCaseControllerException, NoSDCardException {
    }

    /**
     * The work done with the input, e.g. a server request; nothing by default.
     */
    protected void doWorkAfterUserInteraction() throws UseCaseControllerException {
    }

    /**
     * Called last for an input; does nothing by default.
     */
    protected void postUserInteraction() throws UseCaseControllerException {
    }

    /**
     * @return the input of the dialog, null if it was cancelled or not shown yet
     */
    protected O getInteractionOutcome() {
        return interactionOutcome;
    }
}
