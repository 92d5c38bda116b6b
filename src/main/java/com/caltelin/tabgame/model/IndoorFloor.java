package com.caltelin.tabgame.model;

/**
 * One floor of an indoor map: an image (file) laid over the map between two corners,
 * ordered by its floor number.
 */
public class IndoorFloor implements Comparable<IndoorFloor> {

    private int floorId;
    private double lat1;
    private double lng1;
    private double lat2;
    private double lng2;
    private int floor;
    private String floorName;
    private double opacity;
    private double rotation;
    private String file;

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public double getLat1() {
        return lat1;
    }

    public void setLat1(double lat1) {
        this.lat1 = lat1;
    }

    public double getLng1() {
        return lng1;
    }

    public void setLng1(double lng1) {
        this.lng1 = lng1;
    }

    public double getLat2() {
        return lat2;
    }

    public void setLat2(double lat2) {
        this.lat2 = lat2;
    }

    public double getLng2() {
        return lng2;
    }

    public void setLng2(double lng2) {
        this.lng2 = lng2;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    /**
     * @return opacity of the image, 0 (invisible) to 1 (opaque)
     */
    public double getOpacity() {
        return opacity;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    /**
     * @return rotation of the image in degrees clockwise
     */
    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    /**
     * @return file name of the image, relative to the indoor map directory
     */
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public int compareTo(IndoorFloor other) {
        return Integer.compare(floor, other.floor);
    }
}
