/*
 * Keeps one shared instance holding the events to show on the map, keyed by event ID, and
 * refreshes them from the server by position. retrieveMapEventsList picks one of three paths. If
 * the selected event is not the main event, it empties the list. If no position is recorded or the
 * device is far enough from the last one, it requests PLAYER_EVENTS, saves the reply and merges it
 * in. Otherwise it reports no changes. Each path reports through the given
 * IEventsResponseCallback.
 */
package com.caltelin.tabgame.model.lists;

import android.app.Activity;
import android.location.Location;

import com.dorvario.client.callbacks.CallbackResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.lists.interfaces.IEventsResponseCallback;
import com.caltelin.tabgame.preferences.EventListPreference;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventListResponse;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Liste die alle Events enthält, die im Client-Map angezeigt werden sollen.
 */
public class MapEventList {

    private static final String LOG_TAG = "MapEventList";
    private static MapEventList INSTANCE;
    /**
     * Keyed by event ID, so a repeated ID replaces the earlier entry. addAll only puts, so entries
     * from earlier loads stay until clean empties the map.
     */
    private ConcurrentHashMap<Integer, EventResponse> list = new ConcurrentHashMap<>();
    /**
     * Position of the last request; null means the next retrieveMapEventsList call goes to the
     * server.
     */
    private Location lastPosition;

    private MapEventList() {
    }

    public static synchronized void clean() {
        MapEventList.getInstance().removeAll();

        // Abrufstatus der Liste zurücksetzen
        MapEventList.getInstance().lastPosition = null;
    }

    /**
     * lastPosition is set before the request is sent, so a second call made nearby while the
     * request runs gets noChangesToEvents. Example: if the new loc is 600 m from the last one it
     * reloads, and if it is 300 m away it does not. loc must be non-null once the first branch is
     * passed.
     */
    public static synchronized void retrieveMapEventsList(final IEventsResponseCallback callback, final Activity activity, Location loc) {
        // Checks against the app's current activity; the activity argument is used only for the
        // request and the preference cache.
        if (!EventPreference.getInstance().isSelectedEventMainEvent(TabtourApp.getCurrentActivity())) {
            clean();
            callback.retrievedMapEventsList(MapEventList.getInstance());
        } else if (MapEventList.getInstance().lastPosition == null || MapEventList.getInstance().lastPosition.distanceTo(loc) > 500) {
            // Nur neu laden, wenn sich die Position um mehr als 500 m geändert hat
            MapEventList.getInstance().lastPosition = loc;

            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("public", Boolean.TRUE.toString());
            parameter.put("lat", String.valueOf(loc.getLatitude()));
            parameter.put("lng", String.valueOf(loc.getLongitude()));

            new SimpleServerRequestController<EventListResponse>(
                    activity,
                    UseCase.PLAYER_EVENTS,
                    parameter,
                    new CallbackResponse<EventListResponse>() {
                        @Override
                        public void call(final EventListResponse response) {

                            // A null response falls back to the last response saved in
                            // EventListPreference, so the map still gets events without a fresh
                            // reply.
                            if (response != null) {
                                EventListPreference.getInstance().saveEventListResponse(response, activity);
                                initEventsAfterLoading(response);
                            } else {
                                initEventsAfterLoading(EventListPreference.getInstance().getEventListResponse(activity));
                            }

                        }

                        private void initEventsAfterLoading(EventListResponse response) {
                            // If there is neither a fresh nor a cached response, the list keeps
                            // its contents and the callback still fires.
                            if (response != null) {
                                List<EventResponse> resp = response.getEvents();
                                MapEventList.getInstance().addAll(resp);
                            }
                            callback.retrievedMapEventsList(MapEventList.getInstance());
                        }
                    }) {
                @Override
                public EventListResponse createResponse(JsonObject json) {
                    return new EventListResponse(json);
                }
            }.executeSimpleRequest();
        } else {
            callback.noChangesToEvents(MapEventList.getInstance());
        }
    }

    /**
     * Creates the instance lazily on first use and takes no lock itself.
     */
    public static MapEventList getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MapEventList();
        }

        return INSTANCE;
    }

    protected String getLogTag() {
        return LOG_TAG;
    }

    public Collection<EventResponse> getList() {
        return list.values();
    }

    private void removeAll() {
        INSTANCE.list.clear();
    }

    private void addAll(List<EventResponse> list) {
        Integer selectedEvent = SettingsPreference.getSelectedEvent();
        for (EventResponse response : list) {
            // Example: with selected event 7 and events 5, 7 and 9, only 5 and 9 are put.
            // selectedEvent must be non-null for the equals call.
            Integer eventId = Integer.valueOf(response.getEventId());
            // Wenn es sich nicht um das selektierte Listenelement handelt
            if (!selectedEvent.equals(eventId)){
                getInstance().list.put(eventId, response);
            }
        }
    }


    /**
     * Runs a linear, case-insensitive title match over the map's values and returns the first
     * hit's ID, or null if none match. pEventTitle must be non-null. With duplicate titles, which
     * hit comes first depends on the map's iteration order.
     */
    public Integer getEventIdByTitle(String pEventTitle) {
        EventResponse item;
        for (Iterator<EventResponse> iterator = INSTANCE.getList().iterator(); iterator.hasNext(); ) {
            item = iterator.next();

            if (pEventTitle.equalsIgnoreCase(item.getName())) {
                return Integer.valueOf(item.getEventId());

            }
        }
        return null;
    }

}
