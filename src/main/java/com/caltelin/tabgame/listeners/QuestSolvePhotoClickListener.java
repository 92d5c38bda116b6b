/*
 * Supplies the media listener with a photo-taking controller for the waypoint. Taps and the
 * time-out path, including the check for an already captured media file, are handled by inherited
 * code.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvemediacontroller.TakeSolutionPhotoController;

/**
 * Takes a photo for the photo quest.
 */
public class QuestSolvePhotoClickListener extends AbstractMediaClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = QuestSolvePhotoClickListener.class.getName();

    public QuestSolvePhotoClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
        controller = new TakeSolutionPhotoController(getActivity(), waypointId);
    }
}
