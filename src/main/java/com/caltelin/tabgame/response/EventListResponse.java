package com.caltelin.tabgame.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of appevent/getplayerevents: data.events is a list of events, each shaped like the answer
 * of an event request ({"data": {...}}).
 */
public class EventListResponse extends SuccessResponse {

    private final List<EventResponse> events = new ArrayList<>();

    public EventListResponse(JsonObject jObject) {
        super(jObject);

        JsonArray eventArray = getArray(getDataElement(), "events");
        if (eventArray != null) {
            for (JsonElement element : eventArray) {
                events.add(new EventResponse(element.getAsJsonObject()));
            }
        }
    }

    /**
     * @return the events of the list
     */
    public List<EventResponse> getEvents() {
        return events;
    }
}
