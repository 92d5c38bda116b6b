/*
 * Resolves a scanned QR code to a waypoint and acts on it. The code yields a waypoint id, which is
 * looked up directly in QuestListPreference. If nothing is found, an InvalidQRCodeException
 * carrying the code's content is thrown. The result then goes through the same hidden and status
 * branching as the AR and password controllers.
 */
package com.caltelin.tabgame.usecasecontroller.selectwpcontroller;

import android.app.Activity;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.QuestList;
import com.caltelin.tabgame.ScanQRCodeOutcome;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.exceptions.InvalidQRCodeException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractQRCodeController;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController;

public class SelectWaypointByQRCodeController extends
        AbstractQRCodeController<WaypointDB> {
    private static final String LOG_TAG = SelectWaypointByQRCodeController.class
            .getSimpleName();

    public SelectWaypointByQRCodeController(Activity activity) {
        super(activity);
    }

    @Override
    protected WaypointDB parseQRCode(ScanQRCodeOutcome qrCode)
            throws InvalidQRCodeException {
        // A direct lookup by id means there is no candidate list and no preference for active
        // waypoints, unlike the AR and password paths.
        int waypointId = readWaypointIdFromQRCode(getActivity(), qrCode);
        WaypointDB waypoint = QuestListPreference.INSTANCE
                .getWaypoint(waypointId);
        if (waypoint == null)
            throw new InvalidQRCodeException("The QRCode '"
                    + qrCode.getContent(getActivity())
                    + "' does not contain a valid waypointId");
        return waypoint;
    }

    @Override
    protected void executeSuccessorController(WaypointDB waypoint)
            throws UseCaseControllerException {

        if (waypoint == null)
            throw new UseCaseControllerException(
                    "Unable to find the waypoint since the id is null");

        // Hidden and active starts the automatic check-in, hidden and geloest shows the info
        // dialog, and other hidden statuses do nothing.
        if (waypoint.isHidden()) {
            if (waypoint.getStatus().equals(WaypointStatus.aktiv)) {
                AutoCheckInController checkIn = new AutoCheckInController(
                        getActivity(), waypoint.getWaypointId());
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
            // The check-in flag is saved before the Quest activity starts; isHidden() is false in
            // this branch.
            checkInDone(waypoint);
            new SelectWaypointController(getActivity(),
                    waypoint.getWaypointId(), waypoint.isHidden()).execute();
        }
    }

    private void checkInDone(WaypointDB waypoint) {
        if (waypoint == null)
            return;
        waypoint.setQrCheckInDone(true);
        QuestListPreference.INSTANCE.updateWaypoint(waypoint);
    }

}
