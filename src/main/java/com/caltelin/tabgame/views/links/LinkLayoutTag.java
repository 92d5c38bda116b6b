/*
 * Holds, with no setters, a waypoint list and the id of the waypoint that quest link clicks hand
 * to the selection controller through a view's tag.
 */
package com.caltelin.tabgame.views.links;

import java.util.ArrayList;

public class LinkLayoutTag {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = LinkLayoutTag.class.getCanonicalName();
	
	private ArrayList waypointList;
	private int waypointId = 0;
	
	public LinkLayoutTag(ArrayList wpList, int wpId) {
		this.waypointList = wpList;
		this.waypointId = wpId;
	}
	
	public ArrayList getWaypointList() {
		return waypointList;
	}
	
	public int getWaypointId() {
		return waypointId;
	}
}
