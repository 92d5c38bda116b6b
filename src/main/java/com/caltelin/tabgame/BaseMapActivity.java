/*
 * Base for map screens that draw indoor floor plans as ground overlays and keep waypoint markers
 * in step with the selected floor. initGroundOverlays builds the overlay list, onPause clears it
 * and onDestroy drops it. Until the list exists, the draw, update and floor methods do nothing and
 * every floor counts as visible. Each floor change calls updateWaypointMarkerMap, which looks up
 * each marker's waypoint and shows or hides the marker and its circle by that waypoint's floor.
 * startQuestForWaypoint runs the select-waypoint controller and shows any controller error as an
 * alert.
 */
package com.caltelin.tabgame;

import android.location.Location;
import android.util.Log;

import com.dorvario.core.utils.UtilStorage;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.interfaces.IMapGroundOverlayList;
import com.caltelin.tabgame.map.MapGroundOverlayList;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointController;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMapActivity extends AbstractServiceActivity implements IMapGroundOverlayList {
	private static final String LOG_TAG = BaseMapActivity.class.getSimpleName();

	/**
	 * Static, so the max texture size is read once per process and then reused by every instance
	 * as the size limit for overlay images.
	 */
	private static Integer maxSizeForGroundOverlay;
	private com.caltelin.tabgame.map.MapGroundOverlayList mapGroundOverlayList;

	protected WaypointMarkerMap waypointMarkerMap = new WaypointMarkerMap();

	@Override
	protected void onPause() {
		super.onPause();
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList = null;
		}
	}

	@Override
	protected String getActivityTitle() {
		return EventPreference.getInstance().getCustomMap(this, EventPreference.getInstance().getEventResponse());
	}

	/**
	 * A null waypoint is logged and ignored, and a UseCaseControllerException is shown as an alert
	 * instead of being thrown.
	 */
	protected void startQuestForWaypoint(WaypointDB waypoint) {
		if (waypoint == null) {
			Log.e(LOG_TAG, "waypoint not found");
			return;
		}
		try {
			new SelectWaypointController(this, waypoint.getWaypointId()).execute();
		} catch (UseCaseControllerException e) {
			Util.showErrorAlert(e, this);
		}
	}

	protected void initGroundOverlays() {
		if (maxSizeForGroundOverlay == null) {
			maxSizeForGroundOverlay = Util.getMaxTextureSize();
		}
		// Floor plan files are read from the indoor map folder under the app's private storage;
		// calling this again replaces the previous list object.
		mapGroundOverlayList = new MapGroundOverlayList(this, EventPreference.getInstance().getIndoorMaps(this),
				UtilStorage.getPrivateDir() + Constants.PATH_INDOORMAP, maxSizeForGroundOverlay);
	}

	protected void drawGroundOverlays(int initFloor) {
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.draw(initFloor);
		}
	}

	protected void updateGroundOverlays(Location location) {
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.update(location);
		}
	}

	protected void increaseSelectedFloor() {
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.increaseSelectedFloor();
		}
		// Markers are refreshed even without an overlay list; isFloorVisible then returns true for
		// every floor, so all markers are shown.
		updateWaypointMarkerMap();
	}

	protected void decreaseSelectedFloor() {
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.decreaseSelectedFloor();
		}
		updateWaypointMarkerMap();
	}

	protected void selectFloorByWaypoint(Integer waypointId) {
		if (waypointId == null) {
			return;
		}
		// Markers are refreshed only when the overlay list returns true for this waypoint.
		if (mapGroundOverlayList != null && mapGroundOverlayList.setSelectedFloorByWaypointId(waypointId)) {
			updateWaypointMarkerMap();
		}
	}

	/**
	 * With no overlay list every floor counts as visible, so no marker is hidden.
	 */
	protected boolean isFloorVisible(Integer floorId) {
		return mapGroundOverlayList == null || mapGroundOverlayList.isFloorVisible(floorId);
	}

	protected void updateWaypointMarkerMap() {
		if (waypointMarkerMap != null) {
			waypointMarkerMap.update();
		}
	}

	/**
	 * Both maps are keyed by the map marker's id, so a marker can be traced back to its waypoint
	 * and its circle.
	 */
	protected class WaypointMarkerMap {

		private Map<String, WaypointMarker> waypointMarkerMap = new HashMap<String, WaypointMarker>();
		private Map<String, Circle> circleMap = new HashMap<String, Circle>();

		public int getWaypointIdByMarker(Marker marker) {
			// Throws NullPointerException for a marker that was never put here, because get
			// returns null.
			return waypointMarkerMap.get(marker.getId()).getWaypointId();
		}

		public void put(WaypointMarker waypointMarker) {
			put(waypointMarker, null);
		}

		public void put(WaypointMarker waypointMarker, Circle circle) {
			if (waypointMarkerMap == null) {
				waypointMarkerMap = new HashMap<String, WaypointMarker>();
			}
			// Null markers and waypoint id 0 (the int default when unset) are skipped. The marker
			// must already exist so it has an id, and a second put with the same id replaces the
			// earlier entry.
			if (waypointMarker != null && waypointMarker.getWaypointId() != 0) {
				String markerId = waypointMarker.getMarker().getId();
				waypointMarkerMap.put(markerId, waypointMarker);

				if (circleMap == null) {
					circleMap = new HashMap<String, Circle>();
				}
				if (circle != null) {
					circleMap.put(markerId, circle);
				}
			}
		}

		public int size() {
			if (waypointMarkerMap != null) {
				return waypointMarkerMap.size();
			} else {
				return 0;
			}
		}

		public void clear() {
			if (waypointMarkerMap != null) {
				// Removes each marker and circle from the map before both maps are emptied, so
				// nothing stays drawn after clear.
				for (String key : waypointMarkerMap.keySet()) {
					WaypointMarker waypointMarker = waypointMarkerMap.get(key);
					if (waypointMarker != null && waypointMarker.getMarker() != null) {
						waypointMarker.getMarker().remove();
					}

					Circle circle = circleMap.get(key);
					if (circle != null) {
						circle.remove();
					}
				}
				waypointMarkerMap.clear();
				circleMap.clear();
			}
		}

		public void update() {
			if (waypointMarkerMap == null) {
				return;
			}

			// hide all markers on false floor
			for (String key : waypointMarkerMap.keySet()) {
				WaypointMarker waypointMarker = waypointMarkerMap.get(key);
				if (waypointMarker != null) {
					// A waypoint missing from the quest list leaves its marker's visibility
					// unchanged.
					WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointMarker.getWaypointId());
					if (waypoint != null) {
						boolean isFloorVisible = isFloorVisible(waypoint.getIndoorFloorId());
						waypointMarker.getMarker().setVisible(isFloorVisible);

						Circle circle = circleMap.get(key);
						if (circle != null) {
							circle.setVisible(isFloorVisible);
						}
					}
				}
			}
		}
	}

	/**
	 * Holds a drawn marker, the options it was built from and its waypoint id; id 0 means unset,
	 * and put ignores such markers.
	 */
	protected class WaypointMarker {
		private Marker marker;
		private MarkerOptions markerOptions;
		private int waypointId;

		public WaypointMarker() {}

		public Marker getMarker() {
			return marker;
		}

		public void setMarker(Marker marker) {
			this.marker = marker;
		}

		public MarkerOptions getMarkerOptions() {
			return markerOptions;
		}

		public void setMarkerOptions(MarkerOptions markerOptions) {
			this.markerOptions = markerOptions;
		}

		public int getWaypointId() {
			return waypointId;
		}

		public void setWaypointId(int waypointId) {
			this.waypointId = waypointId;
		}
	}
}
