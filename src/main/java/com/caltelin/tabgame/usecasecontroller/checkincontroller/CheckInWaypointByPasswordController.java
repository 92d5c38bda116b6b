/*
 * Checks in at a waypoint once the user has entered its password. evalPassword compares the entry
 * with the password stored on the waypoint. The override of resumeAfterInteraction always hands
 * the parent sendRequest as true. doWorkAfterUserInteraction then runs a CheckInController for the
 * same waypoint id.
 */
package com.caltelin.tabgame.usecasecontroller.checkincontroller;

import android.app.Activity;

import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.PasswordInformation;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.AbstractPasswordController;

public class CheckInWaypointByPasswordController extends AbstractPasswordController {

    private static final String LOG_TAG = CheckInWaypointByPasswordController.class.getSimpleName();

    public CheckInWaypointByPasswordController(Activity activity, int waypointId) {
        super(activity, waypointId);
    }


    @Override
    protected String evalPassword(PasswordInformation passwordInformation) {
        if (passwordInformation == null || passwordInformation.getPassword() == null)
            return null;
        WaypointDB currentWaypoint = getWaypoint(getWaypointId());
        if (currentWaypoint == null)
            return null;
        if (currentWaypoint.getPassword().equalsIgnoreCase(passwordInformation.getPassword()))
            return passwordInformation.getPassword();
        else
            return "";
    }

    @Override
    protected void resumeAfterInteraction(PasswordInformation interactionOutcome, boolean sendRequest) throws UseCaseControllerException, NoSDCardException {
        // The caller's sendRequest value is ignored, and true is always passed up.
        super.resumeAfterInteraction(interactionOutcome, true);
    }

    @Override
    protected void doWorkAfterUserInteraction() throws UseCaseControllerException {
        // The actual check-in is delegated to CheckInController, using the waypoint id this
        // controller was built with.
        CheckInController checkInController = new CheckInController(getActivity(), getWaypointId());
        checkInController.execute();
    }

}
