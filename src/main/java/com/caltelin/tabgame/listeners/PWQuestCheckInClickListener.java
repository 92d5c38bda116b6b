/*
 * Click listener whose only behaviour of its own is to supply a
 * CheckInWaypointByPasswordController as the check-in controller for its waypoint.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.IUseCaseController;
import com.caltelin.tabgame.usecasecontroller.checkincontroller.CheckInWaypointByPasswordController;

public class PWQuestCheckInClickListener extends AbstractQuestCheckInClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = PWQuestCheckInClickListener.class.getSimpleName();

    public PWQuestCheckInClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
    }

    @Override
    protected IUseCaseController createController(Activity activity, WaypointDB waypointDB) {
        // Uses getActivity() and getWaypointId() from the listener rather than the passed activity
        // and waypointDB, so both arguments are ignored.
        return new CheckInWaypointByPasswordController(getActivity(), getWaypointId());
    }

}
