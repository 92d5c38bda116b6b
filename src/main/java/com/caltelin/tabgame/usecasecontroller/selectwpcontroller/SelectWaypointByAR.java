/*
 * Turns an AR scan result into a waypoint and acts on it. parseAROutcome gets candidate waypoints
 * for the scanned remote id from QuestListPreference, picks one with findWaypointId, and throws
 * InvalidARException when none matches. executeSuccessorController then branches on the waypoint.
 * A hidden, active waypoint gets an automatic check-in. A hidden, solved one shows its info
 * dialog. A visible one is marked as checked in, saved, and opened through
 * SelectWaypointController.
 */
package com.caltelin.tabgame.usecasecontroller.selectwpcontroller;

import android.app.Activity;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.QuestList;
import com.caltelin.tabgame.ScanAROutcome;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.exceptions.InvalidARException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractARController;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController;

import java.util.ArrayList;

public class SelectWaypointByAR extends AbstractARController<WaypointDB> {
    private static final String LOG_TAG = SelectWaypointByAR.class
            .getSimpleName();

    public SelectWaypointByAR(Activity activity,
                              ArrayList<String> expectedAROutcome) {
        super(activity, expectedAROutcome);
    }

    @Override
    protected WaypointDB parseAROutcome(ScanAROutcome outcome)
            throws InvalidARException {
        // A null outcome returns null instead of throwing; executeSuccessorController throws
        // UseCaseControllerException if it receives that null.
        if (outcome == null)
            return null;

        WaypointDB waypoint = getActiveWaypointFromAROutcomeCheckIn(outcome
                .getRemoteId());
        if (waypoint == null)
            throw new InvalidARException("The AR remote Id '"
                    + outcome.getRemoteId() + "' does not belong to a waypoint");
        return waypoint;
    }

    @Override
    protected void executeSuccessorController(WaypointDB waypoint)
            throws UseCaseControllerException {

        if (waypoint == null)
            throw new UseCaseControllerException(
                    "Unable to find the waypoint since the id is null");

        // Hidden waypoints whose status is neither aktiv nor geloest fall through both branches,
        // so nothing happens for them.
        if (waypoint.isHidden()) {
            if (waypoint.getStatus().equals(WaypointStatus.aktiv)) {
                AutoCheckInController checkIn = new AutoCheckInController(
                        getActivity(), waypoint.getWaypointId());
                // QuestList is checked before Quest. If the activity is neither, the check-in runs
                // without a list callback.
                if (getActivity() instanceof QuestList) {
                    checkIn.setWaypointListClb((QuestList) getActivity());
                } else if (getActivity() instanceof Quest) {
                    checkIn.setWaypointListClb((Quest) getActivity());
                }
                checkIn.execute();
            } else if (waypoint.getStatus().equals(WaypointStatus.geloest)) {
                Util.showWaypointInfoDialog(waypoint.getWaypointId());
            }
        } else {
            // The flag is saved before the Quest screen opens. In this branch waypoint.isHidden()
            // is false, so SelectWaypointController always receives false here.
            checkInDone(waypoint);
            new SelectWaypointController(getActivity(),
                    waypoint.getWaypointId(), waypoint.isHidden()).execute();
        }
    }

    private WaypointDB getActiveWaypointFromAROutcomeCheckIn(String remoteId) {
        return findWaypointId(remoteId,
                QuestListPreference.INSTANCE
                        .getWaypointListForArCheckIn(remoteId));
    }

    private WaypointDB findWaypointId(String remoteId,
                                      ArrayList<WaypointDB> waypointList) {
        WaypointDB result = null;
        // The list must not be null, because for-each over null throws NullPointerException; null
        // entries inside it are skipped. Example: for [A: AR, "x", geloest; B: AR, "x", aktiv], B
        // is returned right away. For [A: AR, "x", geloest; C: AR, "x", another status], C is
        // returned because it is the last match.
        for (WaypointDB waypoint : waypointList) {
            if (waypoint == null) {
                continue;
            }
            // A match needs the withAR check-in type and a case-sensitive equals on the remote id.
            if (waypoint.getCheckInType().equals(CheckInType.withAR)
                    && waypoint.getArRemoteId().equals(remoteId)) {
                if (waypoint.getStatus().equals(WaypointStatus.aktiv)) {
                    return waypoint;
                } else {
                    // without an active match, the last matching waypoint is returned
                    result = waypoint;
                }
            }
        }
        return result;
    }

    private void checkInDone(WaypointDB waypoint) {
        if (waypoint == null)
            return;
        // This is the same check-in flag that the QR and password paths set. updateWaypoint stores
        // the changed waypoint back in the preference store.
        waypoint.setQrCheckInDone(true);
        QuestListPreference.INSTANCE.updateWaypoint(waypoint);
    }
}
