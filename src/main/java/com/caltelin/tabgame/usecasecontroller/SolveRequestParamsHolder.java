package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.text.TextUtils;

import com.caltelin.tabgame.viewadapter.ParamsHolder;

import java.util.List;

/**
 * Parameters of a solve request (appwaypoint/solve): the waypoint, the check time and the answer.
 */
public class SolveRequestParamsHolder extends ParamsHolder<Activity> {

    static final String PARAM_WAYPOINT_ID = "waypointID";
    static final String PARAM_DATE = "date";
    static final String PARAM_SOLUTION = "solution";
    /** Separator of several answers, as in the answers_str of the response. */
    static final String SOLUTION_SEPARATOR = "\n\r";

    private SolveRequestParamsHolder(Activity activity, Integer waypointId, String checkTime) {
        super(activity);
        setParameter(PARAM_WAYPOINT_ID, String.valueOf(waypointId));
        setParameter(PARAM_DATE, checkTime);
    }

    /**
     * @param solutions the answers given, joined by {@link #SOLUTION_SEPARATOR}
     */
    public SolveRequestParamsHolder(Activity activity, Integer waypointId, String checkTime, List<String> solutions) {
        this(activity, waypointId, checkTime);
        if (solutions != null) {
            setParameter(PARAM_SOLUTION, TextUtils.join(SOLUTION_SEPARATOR, solutions));
        }
    }

    /**
     * @param fileName name of the uploaded photo or video that answers the quest
     */
    public SolveRequestParamsHolder(Activity activity, Integer waypointId, String checkTime, String fileName) {
        this(activity, waypointId, checkTime);
        setParameter(PARAM_SOLUTION, fileName);
    }
}
