/*
 * Base for check-in buttons. The controller is built once during construction through the subclass
 * hook, and each tap checks the event state, vibrates and runs it, turning controller errors into
 * an alert.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.IUseCaseController;

public abstract class AbstractQuestCheckInClickListener extends BaseQuestClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = AbstractQuestCheckInClickListener.class.getName();

    private final IUseCaseController controller;

    protected AbstractQuestCheckInClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
        // createController runs inside the base constructor, before the subclass's own field
        // initializers, so implementations must not depend on subclass fields.
        controller = createController(this.getActivity(), this.getWaypoint());
    }

    protected abstract IUseCaseController createController(Activity activity, WaypointDB waypointDB);

    protected IUseCaseController getController() {
        return controller;
    }

    @Override
    public void onClick(View v) {
        if (!eventIsActive()) {
            Util.showAlertOkay(getActivity(), getActivity().getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        startController();
    }


    protected void startController() {
        try {
            Util.singleButtonVibration(getActivity());
            // Reading through getController lets subclasses override it; a null controller makes
            // the tap do nothing beyond the vibration.
            IUseCaseController passController = getController();
            if (passController != null) {
                passController.execute();
            }
        } catch (UseCaseControllerException e) {
            Util.showErrorAlert(e, getActivity());
        }
    }
}
