/*
 * Adds a proximity check in front of the base pass request. It refreshes the waypoint's distance
 * and calls the base execute only when the beacon distance is valid and at most 3.5. Otherwise it
 * shows a "too far" alert built from the current range. An unknown waypoint returns silently.
 */
package com.caltelin.tabgame.usecasecontroller.solveinfocontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;

public class WaypointIBeaconPassController extends WaypointPassController {

    private static final String LOG_TAG = WaypointIBeaconPassController.class.getSimpleName();

    public WaypointIBeaconPassController(Activity activity, Integer waypointId) {
        super(activity, waypointId);
    }

    @Override
    public void execute() throws UseCaseControllerException {
        WaypointDB waypoint = getWaypoint(getWaypointId());
        if (waypoint == null) {
            return;
        }
        waypoint.updateDistance(null);
        final float distance = waypoint.getDistance();

        // The alert uses the current foreground activity, not the activity passed to the
        // constructor.
        Activity curActivity = TabtourApp.getCurrentActivity();

        // check if spot is in range
        if (!(waypoint.isValidBeaconDistance() && distance <= 3.5)) {
            final int range = waypoint.getCurrentRange(false);
            final String infoText = String.format(curActivity.getString(R.string.quest_too_far), range);
            Util.showAlertOkayWithoutTitle(curActivity, infoText);
            return;
        } else {
            super.execute();
        }
    }
}
