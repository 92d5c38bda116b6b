/*
 * Gives each waypoint box kind an id from 1 to 6, with a lookup from id back to constant.
 */
package com.caltelin.tabgame.enums;

public enum WaypointDosenType {
    single(1), multi(2), route(3), buzzer(4), milestone(5), hiddenRoute(6);

    private int id;

    WaypointDosenType(int i) {
        id = i;
    }

    public int getId() {
        return id;
    }

    /**
     * Overloads the built-in valueOf(String) with an int form. It scans values() linearly and
     * throws when no id matches, e.g. 0 or 7.
     */
    public static WaypointDosenType valueOf(int status) throws UnsupportedOperationException {
        for (WaypointDosenType i : values()) {
            if (i.getId() == status)
                return i;
        }
        throw new UnsupportedOperationException("Dieser Wegpunktdosentyp existiert nicht.");
    }
}
