/*
 * Builds the solve request for voting waypoints by adding an input_json object whose shape depends
 * on the voting type. Multiple-choice votes map each option to true. Thumbs and smileys votes
 * split a trailing "(n)" mark off each solution. Star votes split off a trailing "(n/m)" mark and
 * keep n.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;
import android.util.Log;

import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.VotingType;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.SolveRequestParamsHolder;
import com.caltelin.tabgame.viewadapter.IParamsHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for solving voting waypoints.
 */
public class SolveVotingController extends AbstractSolveWaypointController {

  private static final String LOG_TAG = SolveVotingController.class.getSimpleName();
  private Integer waypointId;

  /**
   * Needs parent context to set the params.
   *
   * @param context parent
   */
  public SolveVotingController(Activity context, Integer waypointId) {
    super(context, waypointId);
    this.waypointId = waypointId;
  }

  @Override
  protected IParamsHolder getParamHolder() {
    SolveRequestParamsHolder solveRequestParamsHolder = new SolveRequestParamsHolder(getActivity(), waypointId,
        getCheckTime(), solutions);

    final WaypointDB waypoint = getWaypoint(waypointId);

    // Only voting quests get input_json; any voting type not handled below produces an empty
    // object.
    if (waypoint != null && waypoint.getQuest() != null && waypoint.getQuest().getLsgType() != null
        && waypoint.getQuest().getLsgType().equals(QuestType.voting)) {
      final JSONObject jsonObject = new JSONObject();
      VotingType votingType = waypoint.getQuest().getVotingType();

      if (votingType.equals(VotingType.MC)) {
        for (String solution : solutions) {
          try {
            jsonObject.put(solution, true);
          } catch (JSONException e) {
            Log.e(LOG_TAG, "Could not add json input.", e);
          }
        }
      } else if (votingType.equals(VotingType.Thumbs) || votingType.equals(VotingType.Smileys)) {
        for (String solution : solutions) {
          try {
            jsonObject.put(getSolutionWithoutMarks(solution), getThumbAndSmileysMarks(solution));
          } catch (JSONException e) {
            Log.e(LOG_TAG, "Could not add json input.", e);
          }
        }
      } else if (votingType.equals(VotingType.Stars)) {
        for (String solution : solutions) {
          try {
            jsonObject.put(getSolutionWithoutMarks(solution), getStarsMarks(solution));
          } catch (JSONException e) {
            Log.e(LOG_TAG, "Could not add json input.", e);
          }
        }
      }

      solveRequestParamsHolder.setParameter("input_json", jsonObject.toString());

    }
    return solveRequestParamsHolder;
  }

  /**
   * The mark must start with "(" within the last five characters, and the value is taken from
   * after "(" up to, but not including, the last character. For example, "Great(2)" has length 8
   * and "(" at index 5, which is at least 3, so it parses "2" and returns 2; unparseable text is
   * logged and gives 0.
   */
  private int getThumbAndSmileysMarks(String solution) {

    int startIndexOfMarks = solution.lastIndexOf("(");
    int stopIndexOfMarks = solution.length() - 1;

    if (startIndexOfMarks != -1 && startIndexOfMarks >= solution.length() - 5) {
      try {
        String marks = solution.substring(startIndexOfMarks + 1, stopIndexOfMarks);
        return Integer.parseInt(marks);
      } catch (NumberFormatException e) {
        Log.e(LOG_TAG, "Could not parse marks", e);
      }
    }

    return 0;
  }

  /**
   * The value lies between the last "(" and the last "/". For example, "Food(4/5)" has "(" at
   * index 4 (at least 9 minus 5) and "/" at index 6, so it parses "4".
   */
  private int getStarsMarks(String solution) {

    int startIndexOfMarks = solution.lastIndexOf("(");
    int stopIndexOfMarks = solution.lastIndexOf("/");

    if (startIndexOfMarks != -1 && startIndexOfMarks >= solution.length() - 5) {
      try {
        String marks = solution.substring(startIndexOfMarks + 1, stopIndexOfMarks);
        return Integer.parseInt(marks);
      } catch (NumberFormatException e) {
        Log.e(LOG_TAG, "Could not parse marks", e);
      }
    }

    return 0;
  }

  private String getSolutionWithoutMarks(String solution) {
    int startIndexOfMarks = solution.lastIndexOf("(");

    // The key is the text before "(" only when "(" is in the last five characters and not at index
    // 0. So "Great(2)" becomes "Great", while "(2)" stays whole even though its mark still parses
    // as 2.
    if (startIndexOfMarks < 1 || startIndexOfMarks < solution.length() - 5) {
      return solution;
    } else {
      return solution.substring(0, startIndexOfMarks);
    }
  }

}
