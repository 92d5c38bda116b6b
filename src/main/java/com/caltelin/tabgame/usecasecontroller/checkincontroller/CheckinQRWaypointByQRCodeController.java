/*
 * Checks in at a waypoint by QR code. parseQRCode reads a waypoint id from the scanned code and
 * accepts it only if it equals the waypoint this controller was created for.
 * executeSuccessorController then runs a CheckInController with the payload.
 */
package com.caltelin.tabgame.usecasecontroller.checkincontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.ScanQRCodeOutcome;
import com.caltelin.tabgame.exceptions.InvalidQRCodeException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractQRCodeController;

public class CheckinQRWaypointByQRCodeController extends AbstractQRCodeController<Integer> {

    private static final String LOG_TAG = CheckinQRWaypointByQRCodeController.class.getSimpleName();
    private final Integer waypointId;

    public CheckinQRWaypointByQRCodeController(Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }

    @Override
    protected Integer parseQRCode(ScanQRCodeOutcome scanOutcome) throws InvalidQRCodeException {
        // The id is read by the parent's helper, which may throw InvalidQRCodeException for an
        // unreadable code; that exception propagates to the caller.
        int waypointIDFromQRCode = readWaypointIdFromQRCode(getActivity(), scanOutcome);
        // The int is compared with the Integer field by unboxing, so a null waypointId would throw
        // NullPointerException here.
        if (waypointIDFromQRCode != waypointId) {
            // A code for a different waypoint is reported to the user with an alert, and null is
            // returned instead of throwing the constructed exception.
            Util.showErrorAlert(getActivity().getString(R.string.qr_another_qr),
                    new InvalidQRCodeException("The waypointId stored in the QR code does not " +
                            "match the waypoint to check in."),
                    getActivity());
            return null;
        }
        return waypointId;
    }

    @Override
    protected void executeSuccessorController(Integer payload) throws UseCaseControllerException {
        CheckInController checkInWaypointController = new CheckInController(getActivity(), payload);
        checkInWaypointController.execute();
    }

}
