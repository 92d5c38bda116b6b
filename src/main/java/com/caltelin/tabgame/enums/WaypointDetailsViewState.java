/*
 * Lists the states a waypoint detail view can take, as plain constants with no persisted id.
 */
package com.caltelin.tabgame.enums;

public enum WaypointDetailsViewState {
    ACTIVE_DESCRIPTION, ACTIVE_TASK, INACTIVE, SOLVED, FOZZLED
}
