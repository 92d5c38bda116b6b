/*
 * Sends a waypoint pass request automatically and blocks repeat requests for the same waypoint
 * through a static list shared by every instance. isCheckinAllowed both tests and records the
 * waypoint, so a second call for it returns false until onError removes it again. When the request
 * succeeds or fails offline, the base details dialog is turned off first. The controller then
 * vibrates, shows the waypoint info dialog and, if a callback was set, reloads the waypoint list.
 * Server errors and client exceptions only unmark the waypoint, so a later check-in can go
 * through.
 */
package com.caltelin.tabgame.usecasecontroller.solveinfocontroller;

import android.app.Activity;
import android.util.Log;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.model.lists.LoadingBehavior;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.SolveQuestResponse;
import com.caltelin.tabgame.system.Util;

import java.util.ArrayList;

public class AutoCheckInController extends WaypointPassController {
    private static final String LOG_TAG = AutoCheckInController.class.getSimpleName();

    /**
     * Private and static, so it is shared by all instances for the life of the class. Lookups use
     * WaypointDB equality, and entries are removed only in onError, so a successful check-in stays
     * recorded.
     */
    private static ArrayList<WaypointDB> lastSentWaypoints;

    static {
        lastSentWaypoints = new ArrayList<WaypointDB>();
    }

    private final Integer waypointId;
    private IWaypointResponseCallback waypointListClb = null;

    public AutoCheckInController(final Activity activity, final Integer waypointId) {
        super(activity, waypointId);
        this.waypointId = waypointId;
    }

    @Override
    public void onSuccess(final SolveQuestResponse response) {
        // Must run before super.onSuccess, because the base postPassWaypoint reads the flag to
        // decide whether to show its dialog.
        setShowWaypointDetailsView();
        super.onSuccess(response);
        postAutoCheckin();
    }

    @Override
    protected void onAfterError(final ErrorResponse errorResponse) {
        onError();
    }

    @Override
    protected void onAfterOfflineException(final OfflineException offlineException) {
        // The base offline path is not called here; the waypoint keeps its entry in
        // lastSentWaypoints, so it is not retried.
        setShowWaypointDetailsView();
        postAutoCheckin();
    }

    @Override
    public void onException(final ClientException e) {
        onError();
    }

    @Override
    public void updateViewAfterSolving(final Integer waypointId) {
        // do nothing
    }

    public void setWaypointListClb(final IWaypointResponseCallback waypointListClb) {
        this.waypointListClb = waypointListClb;
    }

    public boolean isCheckinAllowed() {
        // If getWaypoint returns null, null is what gets stored and compared.
        if (!lastSentWaypoints.contains(getWaypoint(waypointId))) {
            lastSentWaypoints.add(getWaypoint(waypointId));
            return true;
        }

        return false;
    }

    protected void onError() {
        lastSentWaypoints.remove(getWaypoint(waypointId));
    }

    private void postAutoCheckin() {
        Log.i(LOG_TAG, "Passed waypoint with id: " + waypointId);
        Util.singleVibration(getActivity(), 300);
        Util.showWaypointInfoDialog(waypointId);
        // The list is loaded only when a callback was set through setWaypointListClb.
        // LoadListIfEmpty is passed as the loading behaviour.
        if (waypointListClb != null) {
            QuestListPreference.INSTANCE.retrieveWaypointList(getActivity(), LoadingBehavior.LoadListIfEmpty, waypointListClb);
        }
    }

    @Override
    protected WaypointDB getWaypoint(final int waypointId) {
        return QuestListPreference.INSTANCE.getWaypoint(waypointId);
    }
}
