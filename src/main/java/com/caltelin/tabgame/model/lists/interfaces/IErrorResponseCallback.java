package com.caltelin.tabgame.model.lists.interfaces;

import com.dorvario.client.responses.ErrorResponse;

public interface IErrorResponseCallback {
    /**
     * gets called if waypoint list not successfully retrieved
     */
    void errorRetrievingWaypointList(ErrorResponse errorResponse);
}
