package com.caltelin.tabgame.usecasecontroller;

import com.caltelin.tabgame.exceptions.UseCaseControllerException;

/**
 * A use case that can be started, e.g. from a click listener.
 */
public interface IUseCaseController {

    /**
     * Runs the use case.
     *
     * @throws UseCaseControllerException if the use case cannot be run
     */
    void execute() throws UseCaseControllerException;
}
