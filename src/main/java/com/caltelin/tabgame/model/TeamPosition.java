package com.caltelin.tabgame.model;

/**
 * Position of another team, as sent in the websocket's position frames.
 */
public class TeamPosition {

    private final double lat;
    private final double lng;
    private final double alt;
    private final boolean visible;

    public TeamPosition(double lat, double lng, double alt, boolean visible) {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.visible = visible;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
