package com.caltelin.tabgame.dialogs;

/**
 * Base class for all dialogs.
 * @param <UI> user input
 */
public abstract class AbstractUserInputDialog<UI> {

    /**
     * Shows a dialog.
     * @param onSubmitListener the (user input-dependent) event triggered by the submit of a dialog
     */
    public abstract void show(OnSubmitListener<UI> onSubmitListener);
}
