/*
 * Supplies the inherited controller field with a multiple-choice solve controller for the given
 * waypoint, created right after the parent constructor; nothing else is overridden.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveMultipleChoiceController;

public class QuestSolveMultipleChoiceClickListener extends BaseTextQuestClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = QuestSolveMultipleChoiceClickListener.class.getName();

    public QuestSolveMultipleChoiceClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
        controller = new SolveMultipleChoiceController(getActivity(), getWaypointId());
    }

}
