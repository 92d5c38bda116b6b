/*
 * Builds the solve request for multiple-choice waypoints. It adds to the base parameters an
 * input_json object that maps each chosen option to true.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;
import android.util.Log;

import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.SolveRequestParamsHolder;
import com.caltelin.tabgame.viewadapter.IParamsHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for solving multiple choice waypoints.
 */
public class SolveMultipleChoiceController extends AbstractSolveWaypointController {

  private static final String LOG_TAG = SolveMultipleChoiceController.class.getSimpleName();
  /**
   * Kept here as well because the superclass field is private.
   */
  private Integer waypointId;

  /**
   * Needs parent context to set the params.
   *
   * @param context parent
   */
  public SolveMultipleChoiceController(Activity context, Integer waypointId) {
    super(context, waypointId);
    this.waypointId = waypointId;
  }

  @Override
  protected IParamsHolder getParamHolder() {
    SolveRequestParamsHolder solveRequestParamsHolder = new SolveRequestParamsHolder(getActivity(), waypointId,
        getCheckTime(), solutions);

    final WaypointDB waypoint = getWaypoint(waypointId);

    // Without a stored waypoint, only the base parameters are sent.
    if (waypoint != null) {
      final JSONObject jsonObject = new JSONObject();

      // For example, solutions A and C give {"A":true,"C":true}; duplicate options collapse into
      // one key.
      for (String solution : solutions) {
        try {
          jsonObject.put(solution, true);
        } catch (JSONException e) {
          Log.e(LOG_TAG, "Could not add json input.", e);
        }
      }

      solveRequestParamsHolder.setParameter("input_json", jsonObject.toString());

    }
    return solveRequestParamsHolder;
  }

}
