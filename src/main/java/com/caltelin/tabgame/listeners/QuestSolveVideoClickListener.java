/*
 * Supplies the media listener with a video-taking controller for the waypoint. Taps and the
 * time-out path, including the check for an already captured media file, are handled by inherited
 * code.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvemediacontroller.TakeSolutionVideoController;

/**
 * Takes a Video for the video quest.
 */
public class QuestSolveVideoClickListener extends AbstractMediaClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = QuestSolveVideoClickListener.class.getName();

    public QuestSolveVideoClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
        controller = new TakeSolutionVideoController(getActivity(), waypointId);
    }

}
