package com.caltelin.tabgame.dialogs;

/**
 * Interface defining the method for the submit functionality of the {@link AbstractUserInputDialog}.
 * @param <UI> user input
 */
public interface OnSubmitListener<UI> {

    void submitSolutionDialog(UI userInput);

}
