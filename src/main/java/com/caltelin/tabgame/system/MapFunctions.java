package com.caltelin.tabgame.system;

import android.os.Build;

import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.model.WaypointDB;

/**
 * Range checks of the player's last known distance to a waypoint (WaypointDB.updateDistance).
 */
public class MapFunctions {

    /**
     * @return true if the player is close enough to check in at the waypoint by hand
     */
    public static boolean isInRangeForCheckin(WaypointDB waypoint) {
        return isInRange(waypoint, false);
    }

    /**
     * @return true if the player is close enough for the automatic check-in
     */
    public static boolean isInRangeForAutoCheckin(WaypointDB waypoint) {
        return isInRange(waypoint, true);
    }

    private static boolean isInRange(WaypointDB waypoint, boolean isAutoCheckIn) {
        if (waypoint == null) {
            return false;
        }
        float distance = waypoint.getDistance();
        if (waypoint.getCheckInType() == CheckInType.withIBeacon && Build.VERSION.SDK_INT >= 18) {
            // only a measured beacon distance counts
            return waypoint.isValidBeaconDistance() && distance >= 0
                    && distance <= Constants.MIN_IBEACON_CHECKIN_DISTANCE;
        }
        return distance >= 0 && distance <= waypoint.getCurrentRange(isAutoCheckIn);
    }
}
