package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;

/**
 * SolveQRController controller which sends the solution directly to the server after the camera has
 * opened.
 */

public class SolveQRController extends SolveTextController {

  private static final String LOG_TAG = SolveQRController.class.getSimpleName();

  public SolveQRController(Activity context, Integer waypointId) {
    super(context, waypointId);
  }

}
