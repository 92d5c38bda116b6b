/*
 * Immutable coordinates with a mutable floor: the constructor fixes latitude and longitude, and
 * the floor is set afterwards through setFloor.
 */
package com.caltelin.tabgame.ibeacon.scanService.model;

/**
 * Indoor position calculated from the scanned blulocs (iBeacons): coordinates and floor.
 */
public class BlulocLocation {

    private final double lat;
    private final double lng;
    /**
     * Stays 0 until setFloor is called.
     */
    private int floor;

    public BlulocLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }
}
