package com.caltelin.tabgame.model;

import com.caltelin.tabgame.system.UseCase;

import java.util.Map;

/**
 * Entry of the json client queue.
 *
 */
public class JsonClientQueueModel implements Comparable<JsonClientQueueModel> {

    /**
     * Key of the waypoint id, see {@link #containsWaypoint}
     */
    private static final String KEY_WAIPOINT_ID = "waypointID";
    private final String KEY_FILENAME = "filename";

    /**
     * Use case of this entry.
     */
    private UseCase useCase;

    /**
     * Number of send attempts.
     */
    private int sendCount = 0;

    /**
     * Queue id, used for ordering.
     */
    private int id = -1;

    /**
     * Event id, -1 if not set.
     */
    private int event_id = -1;

    /**
     * Parameters of the json.
     */
    private Map<String, String> params;

    /**
     * Indicates whether a file is part of the json or not.
     */
    private boolean isFile = false;

    /**
     * @param eventid Event id
     * @param useCase Use case of this entry
     * @param params Parameters of the json
     */
    public JsonClientQueueModel(int eventid, UseCase useCase, Map<String, String> params) {
        this(useCase, params);
        event_id = eventid;
    }

    /**
     * shortcut without event_id
     * @param useCase
     * @param params
     */
    public JsonClientQueueModel(UseCase useCase, Map<String, String> params) {
        this.params = params;
        this.useCase = useCase;
    }

    /**
     * @return Returns the event id
     */
    public int getEventID() {
        return event_id;
    }

    /**
     * Sets the event id.
     */
    public void setEventID(int event_id) {
        this.event_id = event_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return Returns the parameters
     */
    public Map<String, String> getParams() {
        return params;
    }

    public UseCase getUseCase() {
        return useCase;
    }

    public int getSendCount() {
        return this.sendCount;
    }

    public void setSendCount(int count) {
        this.sendCount = count;
    }

    /**
     * @return true if the given {@link Map} `params` contains a filename.
     */
    public boolean isFile() {
        if (null != this.params) {
            return params.containsKey(KEY_FILENAME);
        }
        return false;
    }


    /**
     * @param waypoint The waypoint to look for
     * @return true if the waypoint id in the params equals the id of the given waypoint
     */
    public boolean containsWaypoint(WaypointDB waypoint) {
        if (null == waypoint) {
            return false;
        }

        if (params.containsKey(KEY_WAIPOINT_ID)) {
            String key = params.get(KEY_WAIPOINT_ID);
            int waypointID = waypoint.getWaypointId();

            if (String.valueOf(waypointID).equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param another
     * @return Returns the difference of the queue ids
     */
    @Override
    public int compareTo(JsonClientQueueModel another) {
        return this.getId() - another.getId();
    }

    /**
     * @return Prints properties of QueueModel.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("QueueModel [");
        if (null != this.useCase) {
            builder.append("useCase=");
            builder.append(useCase);
            builder.append(", ");
        }

        if (null != this.params) {
            builder.append("params=");
            builder.append(params);
        }

        builder.append("]");

        return builder.toString();
    }
}
