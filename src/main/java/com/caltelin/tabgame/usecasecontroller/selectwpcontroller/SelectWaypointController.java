/*
 * Opens the Quest activity for a single waypoint and passes its id and hidden flag as intent
 * extras. doUserInteraction runs the inherited interaction only when QuestListPreference reports
 * the waypoint as visible. For an invisible waypoint, this override therefore does nothing.
 */
package com.caltelin.tabgame.usecasecontroller.selectwpcontroller;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.activities.BrandableNestedActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.usecasecontroller.AbstractActivityFirstUseCaseController;

import java.io.Serializable;

public class SelectWaypointController
        extends
        AbstractActivityFirstUseCaseController<BrandableNestedActivity<Serializable>, Quest, Serializable> {
    private static final String LOG_TAG = SelectWaypointController.class
            .getSimpleName();

    private final int waypointId;
    private final boolean isHidden;

    /**
     * The short constructor treats the waypoint as not hidden.
     */
    public SelectWaypointController(Activity activity, int waypointId) {
        super(activity);
        this.waypointId = waypointId;
        this.isHidden = false;
    }

    public SelectWaypointController(Activity activity, int waypointId, boolean isHidden) {
        super(activity);
        this.waypointId = waypointId;
        this.isHidden = isHidden;
    }

    protected int getWaypointId() {
        return waypointId;
    }

    @Override
    protected Class<Quest> getActivityClass() {
        return Quest.class;
    }

    @Override
    protected void setActivityExtras(Intent intent) {
        // The extra keys are plain string literals; any reader of these extras has to use exactly
        // the same strings.
        intent.putExtra("waypointId", waypointId);
        intent.putExtra("PARAM_WAYPOINT_IS_HIDDEN", isHidden);
    }

    @Override
    protected void doUserInteraction() throws UseCaseControllerException {
        // Skipping super here means an invisible waypoint never leads to the activity being
        // launched from this controller.
        if (QuestListPreference.INSTANCE.isWaypointVisible(waypointId)) {
            super.doUserInteraction();
        }

    }
}
