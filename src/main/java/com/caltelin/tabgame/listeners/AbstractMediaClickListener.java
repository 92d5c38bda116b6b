/*
 * Runs a solve controller when a quest button is tapped and, once quest time has run out, blocks
 * further taps and submits an empty text answer unless a media file already exists on disk.
 * Subclasses assign the controller field in their constructors. Both onClick and timeIsUp first
 * check the event state and only show an alert when it is inactive. After timeIsUp sets its flag,
 * onClick ignores taps for the rest of this listener's life.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractActivityFirstUseCaseController;
import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveTextController;
import com.caltelin.tabgame.usecasecontroller.solvemediacontroller.AbstractTakeMediaController;

import java.io.File;
import java.util.LinkedList;

@SuppressWarnings("ALL")
public class AbstractMediaClickListener<C extends AbstractActivityFirstUseCaseController> extends BaseQuestClickListener {

    private static final String LOG_TAG = AbstractMediaClickListener.class.getName();
    /**
     * Set only by timeIsUp and never cleared, so it is a one-way switch.
     */
    private boolean timeIsUp = false;
    /**
     * Assigned by each subclass constructor after super returns; onClick calls execute on it
     * without a null check, so it must be set before the first tap.
     */
    protected C controller;

    public AbstractMediaClickListener(Integer waypointId, Activity activity) {
            super(waypointId, activity);
    }

    @Override
    public void onClick(View v) {
        if (!eventIsActive()) {
            Util.showAlertOkay(getActivity(), getActivity().getResources().getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        if (timeIsUp) {
            //do nothing
        } else {
            try {
                controller.execute();
            } catch (UseCaseControllerException e) {
                Util.showErrorAlert(e, getActivity());
            }
        }

    }

    @Override
    public void timeIsUp() {
        if (!eventIsActive()) {
            Util.showAlertOkay(getActivity(), getActivity().getResources().getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        this.timeIsUp = true;

        //If media collector with file, he will send solution in his own. So check if he has a file, or send empty solution.
        if (controller instanceof AbstractTakeMediaController) {
            AbstractTakeMediaController mediaController = (AbstractTakeMediaController)controller;
            File file = mediaController.getMediaFile();
            if (file != null && file.exists()) {
                //Media file has been imported, so there is no need to send an empty solution.
                return;
            }
        }
        // Controllers that are not take-media controllers, and media controllers whose file is
        // null or missing, all reach this call.
        sendEmptySolution();
    }

    private void sendEmptySolution() {
        sendTextSolution();
    }

    private void sendTextSolution() {
        LinkedList<String> solutions = new LinkedList<>();
        // The list holds a single blank answer rather than being empty, so the text controller
        // still has one solution to submit for this waypoint.
        solutions.add("");
        SolveTextController solutionController = new SolveTextController(getActivity(), getWaypointId());
        solutionController.setSolutions(solutions);
        try {
            solutionController.execute();
        } catch (UseCaseControllerException e) {
            // A failure here is only logged, unlike onClick, which shows an error alert for the
            // same exception type.
            Log.e(LOG_TAG, "", e);
        }
    }

}
