/*
 * Holds the waypoint id and activity shared by the quest button listeners and gives them helpers
 * to look up the waypoint and check whether the event is active. Its own onClick only logs and
 * timeIsUp does nothing, so subclasses override them as needed.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;

public class BaseQuestClickListener implements View.OnClickListener {

    private static final String LOG_TAG = BaseQuestClickListener.class.getName();

    private Activity activity;
    private final Integer waypointId;

    public BaseQuestClickListener(Integer waypointId, Activity activity) {
        this.waypointId = waypointId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.i(LOG_TAG, "operation_not_allowed");
    }

    protected Integer getWaypointId() {
        return waypointId;
    }

    protected WaypointDB getWaypoint() {
        // Looked up again on each call from the quest list preference; only the id is kept in this
        // object.
        return QuestListPreference.INSTANCE.getWaypoint(this.waypointId);
    }

    protected Activity getActivity() {
        return activity;
    }

    protected boolean eventIsActive() {
        // Subclasses call this before any action and stop with an alert when it returns false.
        return EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(getActivity());
    }


    public void timeIsUp() {
        //Do nothing
    }
}
