/*
 * Supplies the inherited controller field with a text solve controller for the given waypoint,
 * created right after the parent constructor; nothing else is overridden.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveTextController;

public class QuestSolveTextClickListener extends BaseTextQuestClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = QuestSolveTextClickListener.class.getName();

    public QuestSolveTextClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
        controller = new SolveTextController(getActivity(), getWaypointId());
    }

}
