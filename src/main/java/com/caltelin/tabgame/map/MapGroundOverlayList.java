package com.caltelin.tabgame.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.caltelin.tabgame.interfaces.IMapGroundOverlayList;
import com.caltelin.tabgame.model.IndoorFloor;
import com.caltelin.tabgame.model.IndoorMap;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The floors of the event's indoor maps, drawn as ground overlays on the map. One floor number is
 * selected at a time; only the floors with that number are drawn.
 */
public class MapGroundOverlayList {

    private static final String LOG_TAG = MapGroundOverlayList.class.getSimpleName();

    // the selected floor number is kept while the event stays the same
    private static Integer selectedFloor;

    private final IMapGroundOverlayList listener;
    private final List<IndoorFloor> indoorFloors = new ArrayList<>();
    private final TreeSet<Integer> floorNumbers = new TreeSet<>();
    private final String directory;
    private final int maxSize;
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private boolean indoorVisible = false;

    /**
     * @param listener   draws the overlays and shows the floor switch
     * @param indoorMaps indoor maps of the event (may be null)
     * @param directory  directory of the floor images
     * @param maxSize    maximal width and height of an image in pixels
     */
    public MapGroundOverlayList(IMapGroundOverlayList listener, List<IndoorMap> indoorMaps, String directory, int maxSize) {
        this.listener = listener;
        this.directory = directory;
        this.maxSize = maxSize;
        if (indoorMaps != null) {
            for (IndoorMap indoorMap : indoorMaps) {
                for (IndoorFloor indoorFloor : indoorMap.getIndoorFloors()) {
                    indoorFloors.add(indoorFloor);
                    floorNumbers.add(indoorFloor.getFloor());
                }
            }
        }
        if (selectedFloor != null && !floorNumbers.contains(selectedFloor)) {
            selectedFloor = null;
        }
    }

    /**
     * Forgets the selected floor, e.g. when another event is loaded.
     */
    public static void clearAll() {
        selectedFloor = null;
    }

    /**
     * Draws the floors: the floor of the given waypoint if it lies on one, else the selected floor
     * (at first floor 0 or the lowest floor).
     */
    public void draw(int waypointId) {
        if (floorNumbers.isEmpty()) {
            return;
        }
        if (!selectFloorOfWaypoint(waypointId) && selectedFloor == null) {
            selectedFloor = floorNumbers.contains(0) ? 0 : floorNumbers.first();
        }
        drawSelectedFloor();
    }

    /**
     * Shows the floor switch only while the location lies within an indoor map.
     */
    public void update(Location location) {
        boolean visible = false;
        if (location != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            for (IndoorFloor indoorFloor : indoorFloors) {
                if (getBounds(indoorFloor).contains(position)) {
                    visible = true;
                    break;
                }
            }
        }
        indoorVisible = visible;
        notifyFloorSwitch();
    }

    public void increaseSelectedFloor() {
        if (selectedFloor == null) {
            return;
        }
        Integer higher = floorNumbers.higher(selectedFloor);
        if (higher != null) {
            selectedFloor = higher;
            drawSelectedFloor();
        }
    }

    public void decreaseSelectedFloor() {
        if (selectedFloor == null) {
            return;
        }
        Integer lower = floorNumbers.lower(selectedFloor);
        if (lower != null) {
            selectedFloor = lower;
            drawSelectedFloor();
        }
    }

    /**
     * Selects and draws the floor the waypoint lies on.
     *
     * @return true if the waypoint lies on a floor of an indoor map
     */
    public boolean setSelectedFloorByWaypointId(int waypointId) {
        if (!selectFloorOfWaypoint(waypointId)) {
            return false;
        }
        drawSelectedFloor();
        return true;
    }

    /**
     * @return true if the floor is the selected one, or is no floor of an indoor map
     */
    public boolean isFloorVisible(Integer floorId) {
        IndoorFloor indoorFloor = findFloor(floorId);
        return indoorFloor == null || selectedFloor == null || indoorFloor.getFloor() == selectedFloor;
    }

    /**
     * Removes the drawn overlays from the map.
     */
    public void clear() {
        for (GroundOverlay groundOverlay : groundOverlays) {
            groundOverlay.remove();
        }
        groundOverlays.clear();
    }

    private boolean selectFloorOfWaypoint(int waypointId) {
        WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
        IndoorFloor indoorFloor = waypoint == null ? null : findFloor(waypoint.getIndoorFloorId());
        if (indoorFloor == null) {
            return false;
        }
        selectedFloor = indoorFloor.getFloor();
        return true;
    }

    private IndoorFloor findFloor(Integer floorId) {
        if (floorId == null) {
            return null;
        }
        for (IndoorFloor indoorFloor : indoorFloors) {
            if (indoorFloor.getFloorId() == floorId) {
                return indoorFloor;
            }
        }
        return null;
    }

    private void drawSelectedFloor() {
        clear();
        for (IndoorFloor indoorFloor : indoorFloors) {
            if (indoorFloor.getFloor() != selectedFloor) {
                continue;
            }
            Bitmap image = loadImage(directory + indoorFloor.getFile());
            if (image == null) {
                Log.w(LOG_TAG, "No image for floor " + indoorFloor.getFloorId() + ": " + indoorFloor.getFile());
                continue;
            }
            GroundOverlayOptions options = new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromBitmap(image))
                    .positionFromBounds(getBounds(indoorFloor))
                    .bearing((float) indoorFloor.getRotation())
                    .transparency((float) (1.0 - indoorFloor.getOpacity()));
            GroundOverlay groundOverlay = listener.onDrawGroundOverlay(options);
            if (groundOverlay != null) {
                groundOverlays.add(groundOverlay);
            }
        }
        notifyFloorSwitch();
    }

    private void notifyFloorSwitch() {
        if (selectedFloor == null) {
            listener.onChangeFloorSwitchText("", null, false);
            return;
        }
        String floorName = "";
        for (IndoorFloor indoorFloor : indoorFloors) {
            if (indoorFloor.getFloor() == selectedFloor && indoorFloor.getFloorName() != null) {
                floorName = indoorFloor.getFloorName();
                break;
            }
        }
        listener.onChangeFloorSwitchText(floorName, selectedFloor, indoorVisible);
    }

    private static LatLngBounds getBounds(IndoorFloor indoorFloor) {
        return LatLngBounds.builder()
                .include(new LatLng(indoorFloor.getLat1(), indoorFloor.getLng1()))
                .include(new LatLng(indoorFloor.getLat2(), indoorFloor.getLng2()))
                .build();
    }

    /**
     * Decodes the image, scaled down by powers of two until it fits into maxSize.
     */
    private Bitmap loadImage(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxSize > 0 && (bounds.outWidth / options.inSampleSize > maxSize
                || bounds.outHeight / options.inSampleSize > maxSize)) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
