/*
 * Keeps one event list response as a JSON string in preference storage and parses it lazily into a
 * cached object on first read. Saving writes the JSON, drops the cached object and records the
 * update time. Clearing writes an empty string and a timestamp of 0.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.response.EventListResponse;

/**
 * This class stores an event list response
 *
 */

public class EventListPreference extends AbstractPreferences {
    private static final String PREFS_NAME = "eventlist";
    private static final String ACTIVE_PREFS_NAME = "activeEventList";

    private static final String TIMESTAMP_LAST_PERSON_UPDATE = "timestamp_last_eventlist_update";

    private static EventListPreference instance;
    private EventListResponse activeResponse;

    public static EventListPreference getInstance() {
        if (instance == null)
            instance = new EventListPreference();
        return instance;
    }

    private synchronized EventListResponse initEventListResponse(Context context) {
        String importString = getPref(context).readValue(getPrefsActiveName(), null);
        // The empty string written by clear counts as no stored list, so nothing is cached and
        // each later call reads storage again.
        if (importString == null || importString.isEmpty()) return null;

        JsonObject eventsJson = new JsonParser().parse(importString).getAsJsonObject();
        activeResponse = new EventListResponse(eventsJson);
        return activeResponse;
    }

    public synchronized EventListResponse getEventListResponse(Context context) {
        if (activeResponse != null) return activeResponse;
        return initEventListResponse(context);
    }

    public synchronized void saveEventListResponse(EventListResponse response, Context context) {
        if (response != null) {

            getPref(context).write(getPrefsActiveName(), response.getJson().toString());
            // Dropping the cache makes the next getEventListResponse re-parse the stored JSON
            // instead of returning the passed object.
            activeResponse = null;
            setCurrentTimeMillisForUpdate(context, System.currentTimeMillis());
        }
    }

    /**
     * Sets the current time stamp for last event list update
     */
    private void setCurrentTimeMillisForUpdate(Context context, long timestamp) {
        getPref(context).write(TIMESTAMP_LAST_PERSON_UPDATE, timestamp);
    }

    public synchronized void clear(Context context) {
        getPref(context).write(getPrefsActiveName(), "");
        activeResponse = null;
        // With 0 stored, isToRefresh divides the current millis by 86,400,000, giving far more
        // than one day, so a refresh is reported.
        setCurrentTimeMillisForUpdate(context, 0);
    }


    @Override
    public String getPrefsName() {
        return PREFS_NAME;
    }

    @Override
    public String getPrefsActiveName() {
        return ACTIVE_PREFS_NAME;
    }
}
