/*
 * Sends a check-in for one waypoint to the server and mirrors it in local quest data. The use case
 * switches to a forced-sync variant when the current event demands it, and the request carries the
 * waypoint id and the check-in time. On success, or when the request is queued offline while the
 * event is active, the waypoint's local check-in date is set, and the Quest screen is refreshed if
 * it is in front. Specific server error codes trigger a re-login, mark the event inactive or close
 * the activity.
 */
package com.caltelin.tabgame.usecasecontroller.checkincontroller;

import android.app.Activity;
import android.util.Log;

import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.CheckInResponse;
import com.caltelin.tabgame.system.LoginUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

import java.util.Map;

public class CheckInController extends AbstractServerRequestController<CheckInResponse> {

    private static final String LOG_TAG = CheckInController.class.getSimpleName();
    /**
     * Fixed at construction and used both as the request parameter and as the key for every local
     * waypoint lookup.
     */
    private final int waypointId;


    public CheckInController(Activity mCaller, int waypointId) {
        super(mCaller);
        this.waypointId = waypointId;
    }

    @Override
    protected UseCase getUseCase() {
        // The event response can be absent, so it is null-checked before the forced-sync flag is
        // read.
        if(EventPreference.getInstance().getEventResponse() != null && EventPreference.getInstance().getEventResponse().forceToSyncWithServer()){
            return UseCase.CHECKIN_WP_FORCE;
        }
        return UseCase.CHECKIN_WP;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        IParamsHolder paramHolder = new ParamsHolder<Activity>(getActivity());
        paramHolder.setParameter("waypointID", String.valueOf(waypointId));
        paramHolder.setParameter("date", getCheckTime());
        return paramHolder;
    }

    @Override
    public CheckInResponse createResponse(JsonObject data) {
        return new CheckInResponse(data);
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse, int statusCode) {
        // The waypoint list is refreshed before the base class handles the error.
        refreshWaypointList();
        super.onErrorResponse(errorResponse, statusCode);
    }

    @Override
    public void onRequestAddedToOfflineQueue() {
        // The local check-in is recorded only when this call returns true; otherwise an alert
        // shows the event-inactive message. The view is refreshed in both cases.
        if (EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(getActivity())) {
            checkInOffline();
        } else {
            Util.showAlertOkay(getActivity(), getActivity().getResources().getString(R.string.error_code_event_is_inactive), "");
        }
        initView();
    }

    @Override
    public void onSuccess(CheckInResponse checkInResponse) {
        Log.e(LOG_TAG, "displayResponseContent: " + checkInResponse);
        checkInOffline();
        initView();
    }

    @Override
    protected void onAfterError(ErrorResponse errorResponse) {
        Map<String, String> errors = errorResponse.getErrors();
        // The codes are matched against the map's values, not its keys, and the branches are tried
        // in order, so only the first matching code is acted on.
        if (errors.containsValue("max_points_reached")) {
            LoginUtil.Companion.startLoginActivity(getActivity());
        } else if (errors.containsValue("event_is_inactive")) {
            if (EventPreference.getInstance().getEventResponse() != null) {
                EventPreference.getInstance().getEventResponse().setActive(false);
            }
        } else if (errors.containsValue("cant_play_again") || errors.containsValue("combat_spot_already_solved")) {
            finishCurrentActivity();
        }
    }

    @Override
    public boolean getShowProgress() {
        // No progress indicator is shown for use cases that send lazily.
        return !getUseCase().getLazySending();
    }

    private void checkInOffline() {
        WaypointDB waypointDB = getWaypoint(waypointId);
        if (waypointDB == null) {
            return;
        }
        Log.d(LOG_TAG, "--checkIn: " + waypointDB.getCheckInTimeStamp());
        // A timestamp of zero or less means the waypoint has not been checked in yet. An existing
        // date is never overwritten, so repeated success or queue callbacks keep the first
        // check-in time.
        if (waypointDB.getCheckInTimeStamp() <= 0) {
            waypointDB.setQuestCheckinDate(getCheckTime());
            QuestListPreference.INSTANCE.updateWaypoint(waypointDB);
        }
    }

    private void initView() {
        WaypointDB currentWaypointDB = getWaypoint(waypointId);
        if (currentWaypointDB == null) {
            return;
        }

        // The view is updated only if the foreground activity is a Quest.
        if (TabtourApp.getCurrentActivity() instanceof Quest) {
            ((Quest) TabtourApp.getCurrentActivity()).updateView(waypointId, true);
        }

    }

}
