package com.caltelin.tabgame.model.lists.interfaces;

public interface IWaypointResponseCallback extends IErrorResponseCallback {
    /**
     * gets called if waypoint list successfully retrieved
     */
    void onWaypointListRetrieved();
}
