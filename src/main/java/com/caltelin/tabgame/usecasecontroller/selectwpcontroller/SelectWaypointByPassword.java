/*
 * Checks a typed password against the waypoints offered for password check-in. The first active
 * waypoint with a case-insensitive match wins; otherwise the last matching one is used. On a
 * match, evalPassword starts the follow-up action itself, with the same hidden and status
 * branching as the AR and QR controllers. resumeAfterInteraction always tells the base class not
 * to send a request.
 */
package com.caltelin.tabgame.usecasecontroller.selectwpcontroller;

import android.app.Activity;
import android.util.Log;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.QuestList;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.PasswordInformation;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractPasswordController;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController;

import java.util.ArrayList;

public class SelectWaypointByPassword extends AbstractPasswordController {

	private static final String LOG_TAG = SelectWaypointByPassword.class.getSimpleName();

	public SelectWaypointByPassword(Activity activity) {
		super(activity);
	}

	@Override
	protected String evalPassword(PasswordInformation userInput) {
		String password = userInput.getPassword();
		// A null password yields null, while a password with no matching waypoint yields "". The
		// two cases give different return values.
		if (password == null) {
			return null;
		}

		WaypointDB waypoint = findWaypointId(password, QuestListPreference.INSTANCE.getWaypointListForPasswordCheckIn(password));

		if (waypoint != null) {
            // Errors from the follow-up controller are only logged. The typed password is still
            // returned, so such a failure does not change the result of evalPassword.
            try {
                executeSuccessorController(waypoint);
            } catch (UseCaseControllerException e) {
                Log.e(LOG_TAG,"",e);
            }
            return password;
		} else {
			return "";
		}
	}
	
	@Override
	protected void resumeAfterInteraction(PasswordInformation interactionOutcome, boolean sendRequest) throws UseCaseControllerException, NoSDCardException {
		// The caller's sendRequest value is ignored, and false is always passed on.
		super.resumeAfterInteraction(interactionOutcome, false);
	}

	private void executeSuccessorController(WaypointDB waypoint) throws UseCaseControllerException {
		// No null check is needed here, because the only caller passes a waypoint that is not
		// null.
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
			} else if (waypoint.getStatus().equals(WaypointStatus.geloest)){
				Util.showWaypointInfoDialog(waypoint.getWaypointId());
			}
		} else {
			checkInDone(waypoint);
			new SelectWaypointController(getActivity(), waypoint.getWaypointId(),waypoint.isHidden()).execute();
		}
	}

	private void checkInDone(WaypointDB waypoint) {
		if (waypoint == null) return;
		waypoint.setQrCheckInDone(true);
		QuestListPreference
				.INSTANCE.updateWaypoint(waypoint);
		
	}

	private WaypointDB findWaypointId(String passwort,ArrayList<WaypointDB> waypointList) {
        WaypointDB result = null;
	    for (WaypointDB waypoint : waypointList) {
			if (waypoint == null) {
				continue;
			}
			// Only withPassword waypoints are compared, ignoring case: typing "Tower" matches a
			// stored "TOWER".
			if (waypoint.getCheckInType().equals(CheckInType.withPassword) && waypoint.getPassword().equalsIgnoreCase(passwort)) {
                if (waypoint.getStatus().equals(WaypointStatus.aktiv)) {
                    return waypoint;
                } else {
                    result = waypoint; // if we do not find an active waypoint the last one becomes the result
                }
			}
		}
        return result;
	}
}
