/*
 * Limits AR scanning to the one AR target of a waypoint's quest. When a scan matches that target,
 * it passes the waypoint id and the scanned remote id to SendArSolutionController.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.ScanAROutcome;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.AbstractARController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * SolveARController controller which sends the solution directly to the server after the camera has
 * opened.
 */

public class SolveARController extends AbstractARController<Integer> {

  private static final String LOG_TAG = SolveARController.class.getSimpleName();

  private Integer waypointId;

  /**
   * Holds the remote id from the latest scan so executeSuccessorController can send it.
   */
  private String remoteId = "";

  public SolveARController(Activity context, Integer waypointId) {
    super(context);
    this.waypointId = waypointId;
    errorMsgResource = R.string.ar_waypoint_not_found;

    WaypointDB waypoint = getWaypoint(waypointId);

    if (null != waypoint && null != waypoint.getQuest()) {
      // The allowed list holds just the quest's AR solution id; it stays unset when the waypoint
      // or its quest is missing.
      setAllowedElements(new ArrayList<>(Collections.singletonList(waypoint.getQuest().getArSolutionId())));
    }
  }

  @Override
  protected Integer parseAROutcome(ScanAROutcome scanOutcome) {
    // A missing scan gives 0, a scan whose remote id differs gives null, and a match gives the
    // waypoint id.
    if (null == scanOutcome) {
      return 0;
    }
    // The remote id is stored before the match check, so a non-matching scan also overwrites it.
    remoteId = scanOutcome.getRemoteId();

    final WaypointDB waypoint = getWaypoint(waypointId);

    if (null != waypoint && null != waypoint.getQuest() &&
            waypoint.getQuest().getArSolutionId().equals(remoteId)) {
      return waypointId;
    } else {
      return null;
    }

  }

  @Override
  protected void executeSuccessorController(Integer waypointId)
          throws UseCaseControllerException {
    new SendArSolutionController(getActivity(), waypointId, remoteId).execute();
  }
}
