/*
 * Maps waypoint states to ids 1 to 4. The int valueOf throws on an unknown id, while the ObjectBox
 * converter falls back to a default instead.
 */
package com.caltelin.tabgame.enums;

import io.objectbox.converter.PropertyConverter;

public enum WaypointStatus {
    aktiv(1), inaktiv(2), geloest(3), versemmelt(4);

    private int id;

    WaypointStatus(int i)
    {
        id=i;
    }

    /**
     * Linear scan over values(); an id outside 1..4, e.g. 0, throws.
     */
    public static WaypointStatus valueOf(int status) throws UnsupportedOperationException{
        for (WaypointStatus i: values()) {
            if(i.getId()==status)
                return i;
        }
        throw new UnsupportedOperationException("Dieser Wegpunktstatus existiert nicht.");
    }

    public int getId() {
        return id;
    }


    public static class WayPointStatusConverter implements PropertyConverter<WaypointStatus, Integer> {
        @Override
        public WaypointStatus convertToEntityProperty(Integer databaseValue) {

            if(databaseValue==null){
                return null;
            }

            // The int field is compared with the Integer by unboxing, so the match is by value.
            for (WaypointStatus status:WaypointStatus.values()
                 ) {
                if(status.id==databaseValue){
                    return status;
                }
            }

            // Unlike valueOf, an unknown stored id, e.g. 9, reads back as aktiv instead of
            // throwing.
            return aktiv;
        }

        @Override
        public Integer convertToDatabaseValue(WaypointStatus entityProperty) {
            return entityProperty==null? null: entityProperty.id;
        }
    }
}
