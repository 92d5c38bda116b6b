/*
 * Sends a solve request for one waypoint through the server-request base class and applies the
 * outcome locally. The request carries the waypoint id and the check time. The use case switches
 * to the forced-sync variant when the event requires it, and the progress display follows that
 * choice. On success, status, tries and checkout date are stored, postPassWaypoint updates the
 * store, plays a sound, may show a dialog and calls the view hook, and then the list is refreshed.
 * When queued offline, the waypoint is solved locally if the event is still active. Subclasses can
 * suppress the dialog and override updateViewAfterSolving.
 */
package com.caltelin.tabgame.usecasecontroller.solveinfocontroller;

import android.app.Activity;

import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.SolveQuestResponse;
import com.caltelin.tabgame.system.OfflineUtil;
import com.caltelin.tabgame.system.SoundUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

public class WaypointPassController extends AbstractServerRequestController<SolveQuestResponse> {
    private static final String LOG_TAG = WaypointPassController.class.getSimpleName();

    private Integer waypointId;
    /**
     * Starts true. setShowWaypointDetailsView can only clear it; nothing sets it back.
     */
    private boolean showWaypointDetailsView = true;

    public WaypointPassController(final Activity activity, final Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }

    public Integer getWaypointId() {
        return waypointId;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        final ParamsHolder paramsHolder = new ParamsHolder<>(getActivity());
        paramsHolder.setParameter("waypointID", waypointId.toString());
        paramsHolder.setParameter("date", getCheckTime());
        return paramsHolder;
    }

    @Override
    protected UseCase getUseCase() {

        if (EventPreference.getInstance().getEventResponse().forceToSyncWithServer()) {
            return UseCase.SOLVE_WP_FORCE;
        }

        return UseCase.SOLVE_WP;
    }

    @Override
    public boolean getShowProgress() {
        // Calls getUseCase again, so progress is shown only when the event demands a forced sync
        // at the moment of the call.
        return getUseCase() == UseCase.SOLVE_WP_FORCE;
    }

    @Override
    public SolveQuestResponse createResponse(final JsonObject response) {
        return new SolveQuestResponse(response);
    }

    @Override
    protected void onAfterError(final ErrorResponse errorResponse) {
        // The error values are checked in order and the first match wins. max_points_reached,
        // cant_play_again and combat_spot_already_solved close the current activity.
        // event_is_inactive marks the stored event inactive. Any other error does nothing here.
        if (errorResponse.getErrors().containsValue("max_points_reached")) {
            finishCurrentActivity();
        } else if (errorResponse.getErrors().containsValue("event_is_inactive")) {
            if (EventPreference.getInstance().getEventResponse() != null) {
                EventPreference.getInstance().getEventResponse().setActive(false);
            }
        } else if (errorResponse.getErrors().containsValue("cant_play_again")
                   || errorResponse.getErrors().containsValue("combat_spot_already_solved")) {
            finishCurrentActivity();
        }
    }

    @Override
    public void onSuccess(final SolveQuestResponse responseObject) {
        WaypointDB waypoint = getWaypoint(waypointId);
        // If the waypoint is not in the local store, the response is dropped and the list is not
        // refreshed.
        if (waypoint == null) {
            return;
        }

        waypoint.setStatus(responseObject.getStatus());
        waypoint.setTries(responseObject.getTries());

        // A non-empty server message takes priority over the after-answer text in
        // postPassWaypoint.
        final String serverMessage = responseObject.getServerMessage(getActivity());

        waypoint.setQuestCheckOutDate(getCheckTime());
        postPassWaypoint(waypoint, serverMessage);
        refreshWaypointList();
    }

    @Override
    public void onRequestAddedToOfflineQueue() {

        // The offline solve happens only when this call returns true; otherwise an "event
        // inactive" alert is shown and nothing is stored.
        if (EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(getActivity())) {
            final WaypointDB waypoint = getWaypoint(waypointId);
            String message = OfflineUtil.solveQuest(TabtourApp.getAppContext(), waypoint, getCheckTime());
            postPassWaypoint(waypoint, message);
        } else {
            Util.showAlertOkay(getActivity(), getActivity().getString(R.string.error_code_event_is_inactive), "");
        }

    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse, int statusCode) {
        // The list is refreshed before the base error handling runs, so it happens for every error
        // response.
        refreshWaypointList();
        super.onErrorResponse(errorResponse, statusCode);
    }

    /**
     * Package-private and one-way; it turns the pass dialog off for this instance.
     */
    void setShowWaypointDetailsView() {
        showWaypointDetailsView = false;
    }


    /**
     * @param waypoint the solved waypoint
     * @param message  message to show; if null or empty, the after-answer info or a default text is shown
     */
    private void postPassWaypoint(WaypointDB waypoint, String message) {

        // The store is updated before the sound and dialog, so anything opened from the dialog
        // sees the solved state.
        QuestListPreference.INSTANCE.updateWaypointAfterSolving(waypoint);

        SoundUtil.createAndStartQuestSolvedSound(getActivity());

        // Example: a message of "" on a waypoint without after-answer info falls through to the
        // generic waypoint_passed text. A non-empty message is shown as it is.
        if (showWaypointDetailsView) {
            if (message != null && !message.isEmpty()) {
                Util.showAlertOkayWithoutTitle(getActivity(), message);
            } else {
                if (hasInfoAfterAnswer(waypoint)) {
                    showAfterAnswerText(waypointId, false);
                } else {
                    Util.showAlertOkayWithoutTitle(getActivity(), getActivity().getString(R.string.waypoint_passed));
                }
            }
        }

        // Runs whether or not a dialog was shown.
        updateViewAfterSolving(waypointId);
    }

}
