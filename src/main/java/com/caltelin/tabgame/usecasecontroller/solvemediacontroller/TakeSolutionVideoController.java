/*
 * Captures a video as the solution for one waypoint. It uses the same result-code and outcome
 * checks as the photo flow and passes the waypoint id as the "waypointId" extra to TakeVideo.
 * There is no resizing step. After the interaction, the file is sent through
 * SendVideoSolutionController and then copied to external storage.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.TakeVideo;
import com.caltelin.tabgame.camera.TakePictureOutcome;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;

public class TakeSolutionVideoController extends AbstractTakeMediaController<TakeVideo> {
    private static final String LOG_TAG = TakeSolutionVideoController.class.getSimpleName();

    private Integer waypointId;

    public TakeSolutionVideoController(Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }

    @Override
    protected void processInteractionOutcome(TakePictureOutcome interactionOutcome) {
        // A non-OK result leaves the media file unchanged, and a null outcome is ignored.
        if (getActitityResultCode() != Activity.RESULT_OK) {
            return;
        }
        if (interactionOutcome != null) {
            setMediaFile(interactionOutcome.getFile());
        }
    }


    @Override
    protected void setActivityExtras(Intent activityIntent) {
        activityIntent.putExtra("waypointId", waypointId);
    }

    @Override
    protected Class<TakeVideo> getActivityClass() {
        return TakeVideo.class;
    }

    @Override
    protected void postUserInteraction() throws UseCaseControllerException {
        // Both the send and the copy are skipped without a file. If execute throws, the exception
        // propagates and the copy is not made; the photo controller, by contrast, logs the failure
        // and continues.
        if (getMediaFile() != null) {
            new SendVideoSolutionController(getActivity(), waypointId, getMediaFile()).execute();
            copyMediaToExternalStorage();
        }
    }

}
