package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;

/**
 * Base of all use case controllers: {@link #execute()} runs {@link #preExecute()},
 * {@link #doWork()} and {@link #postExecute()} for the activity that started the use case.
 */
public abstract class AbstractUseCaseController implements IUseCaseController {

    private final Activity activity;

    protected AbstractUseCaseController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() throws UseCaseControllerException {
        preExecute();
        doWork();
        postExecute();
    }

    /**
     * Called before {@link #doWork()}; does nothing by default.
     */
    protected void preExecute() throws UseCaseControllerException {
    }

    /**
     * The work of the use case.
     */
    protected abstract void doWork() throws UseCaseControllerException;

    /**
     * Called after {@link #doWork()}; does nothing by default.
     */
    protected void postExecute() {
    }

    /**
     * @return the activity that started the use case
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * @return the decor view of the activity's window
     */
    protected View getDecorView() {
        return activity.getWindow().getDecorView();
    }

    /**
     * @return the stored waypoint with the given id, or null
     */
    protected WaypointDB getWaypoint(int waypointId) {
        return QuestListPreference.INSTANCE.getWaypoint(waypointId);
    }
}
