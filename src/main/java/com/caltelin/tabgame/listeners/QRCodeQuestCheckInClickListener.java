/*
 * Click listener that differs from its parent only in creating a
 * CheckinQRWaypointByQRCodeController to check in at its waypoint by QR code.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.IUseCaseController;
import com.caltelin.tabgame.usecasecontroller.checkincontroller.CheckinQRWaypointByQRCodeController;

public class QRCodeQuestCheckInClickListener extends AbstractQuestCheckInClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = QRCodeQuestCheckInClickListener.class.getName();

    public QRCodeQuestCheckInClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
    }

    @Override
    protected IUseCaseController createController(Activity activity, WaypointDB waypointDB) {
        // The controller is built from the listener's own activity and waypoint id; the method's
        // activity and waypointDB parameters are not read.
        return new CheckinQRWaypointByQRCodeController(getActivity(), getWaypointId());
    }

}
