package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;

/**
 * SolveTextController controller which sends a text solution to the server.
 */

public class SolveTextController extends AbstractSolveWaypointController {

  private static final String LOG_TAG = SolveTextController.class.getSimpleName();

  public SolveTextController(Activity context, Integer waypointId) {
    super(context, waypointId);
  }

}
