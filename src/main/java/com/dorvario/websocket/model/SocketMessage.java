/*
 * Holds one outgoing text payload with two flags, one for needing the event connection and one for
 * priority, plus a queue position. Instances sort by that position, and the payload's JSON "id"
 * field can be read back on demand.
 */
package com.dorvario.websocket.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage implements Comparable<SocketMessage> {
	private static final String LOG_TAG = SocketMessage.class.getSimpleName();
	private static final String KEY_ID = "id";

	private String message;
	private boolean needEventConnection;
	private boolean hasPriority;
	private int queueId;

	/**
	 * Defaults to needing the event connection and having no priority.
	 */
	public SocketMessage(String message) {
		this.message = message;
		needEventConnection = true;
		hasPriority = false;
	}

	public SocketMessage(String message, boolean needEventConnection) {
		this.message = message;
		this.needEventConnection = needEventConnection;
		hasPriority = false;
	}

	public SocketMessage(String message, boolean needEventConnection, boolean hasPriority) {
		this.message = message;
		this.needEventConnection = needEventConnection;
		this.hasPriority = hasPriority;
	}

	@Override
	public String toString() {
		return message;
	}

	@Override
	public int compareTo(SocketMessage another) {
		// Orders ascending by queue id: ids 3 and 7 give -4, so 3 sorts first; ids never set stay
		// 0.
		return getQueueId() - another.getQueueId();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean needEventConnection() {
		return needEventConnection;
	}

	public boolean hasPriority() {
		return hasPriority;
	}

	/**
	 * Parses the whole payload on each call; a payload that is not a JSON object or has no "id"
	 * key is logged and yields the empty string.
	 */
	public String getId() {
		String id = "";
		try {
			id = new JSONObject(message).getString(KEY_ID);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
		return id;
	}

	public int getQueueId() {
		return queueId;
	}

	/**
	 * Must be set before sorting, otherwise every message compares equal at 0.
	 */
	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}
}
