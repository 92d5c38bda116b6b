package com.ixtanix.android.vdarsdk.geopoint;

import com.ixtanix.android.vdarsdk.jni.GPSPointVector;
import com.ixtanix.android.vdarsdk.jni.GeoSensorController;

import java.util.ArrayList;
import java.util.List;

public class GeoPointManager {

    /**
     * Query the geo-sensor to see if there are geo-points in its database
     *
     * @return true if there are geo-points in the geo-sensor, false if empty.
     */
    public static boolean isContainingGPSPoints() {
        return GeoSensorController.getInstance().isContainingGPSPoints();
    }

    /**
     * Compute the distance between two GPS points.
     *
     * @param p1Lat Latitude of point 1.
     * @param p1Lon Longitude of point 1.
     * @param p2Lat Latitude of point 2.
     * @param p2Lon Longitude of point 2.
     * @return the distance between the points.
     */
    public static float computeDistanceBetweenGPSPoints(float p1Lat, float p1Lon, float p2Lat, float p2Lon) {
        return GeoSensorController.getInstance().computeDistanceBetweenGPSPoints(p1Lat, p1Lon, p2Lat, p2Lon);
    }

    /**
     * Returns all geo-points that are near you.
     *
     * @param userLat The latitude of your current position.
     * @param userLon The longitude of your current position.
     * @return the list of geo-points.
     */
    public static List<VDARGPSPoint> getNearbyGPSPoints(float userLat, float userLon) {
        GPSPointVector nearbyGPSPoints = new GPSPointVector();
        GeoSensorController.getInstance().getNearbyGPSPoints(nearbyGPSPoints, userLat, userLon);
        List<VDARGPSPoint> res = new ArrayList<>((int) nearbyGPSPoints.size());
        for (int i = 0; i < nearbyGPSPoints.size(); i++) {
            res.add(new VDARGPSPoint(nearbyGPSPoints.get(i).getLat(), nearbyGPSPoints.get(i).getLon(),
                    nearbyGPSPoints.get(i).getRadius(), nearbyGPSPoints.get(i).getContextId(), nearbyGPSPoints.get(i).getLabel(),
                    nearbyGPSPoints.get(i).getCategory(), nearbyGPSPoints.get(i).getDistanceFromCurrentPos()));
        }
        return res;
    }

    /**
     * Returns all geo-points inside a latitude/longitude bounding box.
     *
     * @param minLat The minimum latitude of the bounding box.
     * @param minLon The minimum longitude of the bounding box.
     * @param maxLat The maximum latitude of the bounding box.
     * @param maxLon The maximum longitude of the bounding box.
     * @return the list of geo-points within the bounding box.
     */
    public static List<VDARGPSPoint> getGPSPointsInBoundingBox(float minLat, float minLon, float maxLat, float maxLon) {
        GPSPointVector nearbyGPSPoints = new GPSPointVector();
        GeoSensorController.getInstance().getGPSPointsInBoundingBox(nearbyGPSPoints, minLat, minLon, maxLat, maxLon);
        List<VDARGPSPoint> res = new ArrayList<>((int) nearbyGPSPoints.size());
        for (int i = 0; i < nearbyGPSPoints.size(); i++) {
            res.add(new VDARGPSPoint(nearbyGPSPoints.get(i).getLat(), nearbyGPSPoints.get(i).getLon(),
                    nearbyGPSPoints.get(i).getRadius(), nearbyGPSPoints.get(i).getContextId(), nearbyGPSPoints.get(i).getLabel(),
                    nearbyGPSPoints.get(i).getCategory()));
        }
        return res;
    }
}
