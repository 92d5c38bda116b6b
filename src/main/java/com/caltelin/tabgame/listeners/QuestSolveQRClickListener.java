/*
 * Supplies the inherited controller field with a QR solve controller for the given waypoint,
 * created right after the parent constructor; nothing else is overridden.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveQRController;

public class QuestSolveQRClickListener extends BaseTextQuestClickListener{

    @SuppressWarnings("unused")
    private static final String LOG_TAG = QuestSolveQRClickListener.class.getName();

    public QuestSolveQRClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
        controller = new SolveQRController(getActivity(), getWaypointId());
    }

}
