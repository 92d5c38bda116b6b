package com.ixtanix.android.vdarsdk.geopoint;

public class VDARGPSPoint {
    private final float lat, lon;
    private final float detectionRadius;
    private final String contextID;
    private final String label;
    private final String category;
    private final Float distanceFromCurrentPos;

    /**
     * Create a new geo-point.
     * @param lat the latitude of the center of the geo-point.
     * @param lon the longitude of the center of the geo-point.
     * @param detectionRadius the detection radius of the geo-point.
     * @param contextID the Context identifier of the geo-point.
     * @param label the label of the geo-point.
     * @param category the category of the geo-point.
     */
    public VDARGPSPoint(float lat, float lon, float detectionRadius, String contextID, String label, String category) {
        this.lat = lat;
        this.lon = lon;
        this.detectionRadius = detectionRadius;
        this.contextID = contextID;
        this.label = label;
        this.category = category;
        this.distanceFromCurrentPos = null;
    }

    /**
     * Create a new geo-point.
     * @param lat the latitude of the center of the geo-point.
     * @param lon the longitude of the center of the geo-point.
     * @param detectionRadius the detection radius of the geo-point.
     * @param contextID the Context identifier of the geo-point.
     * @param label the label of the geo-point.
     * @param category the category of the geo-point.
     * @param distanceFromCurrentPos the distance of the geo-point from the current GPS position.
     */
    public VDARGPSPoint(float lat, float lon, float detectionRadius, String contextID, String label, String category, float distanceFromCurrentPos) {
        this.lat = lat;
        this.lon = lon;
        this.detectionRadius = detectionRadius;
        this.contextID = contextID;
        this.label = label;
        this.category = category;
        this.distanceFromCurrentPos = distanceFromCurrentPos;
    }

    /**
     * Get the Context identifier of this geo-point.
     * @return the Context identifier of this geo-point.
     */
    public String getContextID() {
        return contextID;
    }

    /**
     * Get the label of this geo-point.
     * @return the label of this geo-point.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get the category of this geo-point.
     * @return the category of this geo-point.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Get the reference latitude of this geo-point.
     * @return the reference latitude of this geo-point.
     */
    public float getLat() {
        return lat;
    }

    /**
     * Get the reference longitude of this geo-point.
     * @return the reference longitude of this geo-point.
     */
    public float getLon() {
        return lon;
    }

    /**
     * Get the detection radius of this geo-point.
     * @return the detection radius of this geo-point.
     */
    public float getDetectionRadius() {
        return detectionRadius;
    }

    /**
     * Get the distance of this geo-point from the current GPS position.
     * @return the distance of this geo-point from the current GPS position, or -1 if the distance is unavailable.
     */
    public float getDistanceFromCurrentPos() {
        if (distanceFromCurrentPos == null)
            return -1;
        else
            return distanceFromCurrentPos;
    }
}
