/*
 * Declares callbacks for map event list results, adding two list outcomes to the inherited error
 * callback.
 */
package com.caltelin.tabgame.model.lists.interfaces;

import com.caltelin.tabgame.model.lists.MapEventList;

/**
 * Callback interface for EventList
 */
public interface IEventsResponseCallback extends IErrorResponseCallback{

    void retrievedMapEventsList(MapEventList list);
    /**
     * This outcome also receives a MapEventList, like the retrieved one.
     */
    void noChangesToEvents(MapEventList list);
}
