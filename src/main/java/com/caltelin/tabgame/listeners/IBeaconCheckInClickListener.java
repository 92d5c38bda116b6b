/*
 * Adds a beacon proximity check before the standard check-in. The controller runs only when the
 * waypoint exists, its beacon distance is valid and the distance is at most 3.5. Otherwise a
 * too-far alert shows the current range, or nothing happens if the waypoint is missing.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;

public class IBeaconCheckInClickListener extends StandardQuestCheckInClickListener {

    public IBeaconCheckInClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
    }

    @Override
    protected void startController() {
        WaypointDB waypoint = getWaypoint();
        if (waypoint == null) {
            return;
        }
        float distance = waypoint.getDistance();
        // The alert uses the app's current activity, not the activity held by this listener.
        Activity activity = TabtourApp.getCurrentActivity();
        // The negated comparison also rejects NaN; for example 3.5 passes, while 3.6 shows the
        // alert.
        if (!waypoint.isValidBeaconDistance() || !(distance <= 3.5)) {
            Util.showAlertOkayWithoutTitle(activity, String.format(activity.getString(R.string.quest_too_far), waypoint.getCurrentRange(false)));
            return;
        }
        super.startController();
    }
}
