package com.caltelin.tabgame.model;

import java.util.List;

/**
 * An indoor map of an event (e.g. a building) with its floors, sorted by floor number.
 */
public class IndoorMap {

    private final int id;
    private final String name;
    private final String comment;
    private final boolean explode;
    private final List<IndoorFloor> indoorFloors;

    public IndoorMap(int id, String name, String comment, boolean explode, List<IndoorFloor> indoorFloors) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.explode = explode;
        this.indoorFloors = indoorFloors;
    }

    public List<IndoorFloor> getIndoorFloors() {
        return indoorFloors;
    }
}
