/*
 * Supplies the inherited controller field with a voting solve controller for the given waypoint,
 * created right after the parent constructor; nothing else is overridden.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveVotingController;

public class QuestSolveVotingClickListener extends BaseTextQuestClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = QuestSolveVotingClickListener.class.getName();

    public QuestSolveVotingClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
        controller = new SolveVotingController(getActivity(), waypointId);
    }


}
