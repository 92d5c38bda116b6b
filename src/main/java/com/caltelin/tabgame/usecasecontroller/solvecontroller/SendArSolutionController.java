package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;

import java.util.LinkedList;

/**
 * SendAnswer controller which gets the value from the AR module and executes the request
 * to the server.
 */
public class SendArSolutionController extends AbstractSolveWaypointController {

  private static final String LOG_TAG = SendArSolutionController.class.getSimpleName();

  /**
   * Constructor for the open ar quest controller
   *
   * @param context parent context
   */
  public SendArSolutionController(Activity context, Integer waypointId, String value) {
    super(context, waypointId);
    LinkedList<String> solutionList = new LinkedList<>();
    solutionList.add(value);
    // The scanned AR id is the only solution.
    setSolutions(solutionList);
  }

}
