/*
 * Checks in at a waypoint by AR scan. The constructor limits the allowed AR elements to the one
 * remote id stored on the waypoint. parseAROutcome turns a matching scan into the waypoint id.
 * executeSuccessorController runs a CheckInController with its payload.
 */
package com.caltelin.tabgame.usecasecontroller.checkincontroller;

import android.app.Activity;

import com.caltelin.tabgame.ScanAROutcome;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.AbstractARController;

import java.util.ArrayList;
import java.util.Collections;

public class CheckinARWaypointController extends AbstractARController<Integer> {

    private static final String LOG_TAG = CheckinARWaypointController.class.getSimpleName();
    private final Integer waypointId;

    public CheckinARWaypointController(final Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
        // If the waypoint cannot be found, setAllowedElements is never called, so the allowed list
        // keeps whatever the parent set up.
        WaypointDB currentWaypoint = getWaypoint(waypointId);
        if (currentWaypoint != null) {
            setAllowedElements(new ArrayList<String>(Collections.singletonList(currentWaypoint
                    .getArRemoteId())));
        }
    }

    @Override
    protected Integer parseAROutcome(ScanAROutcome scanOutcome) {
        // A missing scan outcome yields 0, while a scan of a different element yields null, so the
        // two cases return different values.
        if (scanOutcome == null) {
            return 0;
        }
        String scannedRemoteId = scanOutcome.getRemoteId();
        WaypointDB currentWaypointDB = getWaypoint(waypointId);
        // The comparison is case-sensitive, unlike the password check, and it re-reads the
        // waypoint on every scan instead of caching it.
        if (currentWaypointDB != null && currentWaypointDB.getArRemoteId().equals(scannedRemoteId
        )) {
            return waypointId;
        }
        return null;
    }


    @Override
    protected void executeSuccessorController(Integer payload) throws UseCaseControllerException {
        // Check-in runs for whatever payload the parent passes in, not for the waypointId field
        // directly.
        CheckInController checkInController = new CheckInController
                (getActivity(), payload);
        checkInController.execute();
    }

}
