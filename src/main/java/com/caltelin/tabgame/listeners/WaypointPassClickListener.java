/*
 * Runs the waypoint pass controller, created once at construction, each time the button is tapped
 * while the event is active. An inactive event shows an alert and stops. A controller failure is
 * shown as an error alert rather than thrown. Unlike the check-in listeners, there is no
 * vibration.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.WaypointPassController;

public class WaypointPassClickListener extends BaseQuestClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = WaypointPassClickListener.class.getName();

    private WaypointPassController controller;

    public WaypointPassClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
        controller = new WaypointPassController(getActivity(), waypointId);
    }

    @Override public void onClick(View v) {
        if (!eventIsActive()) {
            Util.showAlertOkay(getActivity(), getActivity().getResources().getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        try {
            controller.execute();
        } catch (UseCaseControllerException e) {
            Util.showErrorAlert(e, getActivity());
        }
    }
}
