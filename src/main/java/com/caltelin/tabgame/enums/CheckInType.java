/*
 * Maps check-in methods to fixed integer ids and back. It also supplies an ObjectBox converter
 * that stores each constant as that integer, so the ids must stay stable for stored rows to read
 * back correctly.
 */
package com.caltelin.tabgame.enums;

import io.objectbox.converter.PropertyConverter;

public enum CheckInType {
    withGPS(0), withoutGPS(1), withQR(2), withIBeacon(3), withAR(4), withPassword(5);

    private final int id;

    public int getId() {
        return id;
    }

    CheckInType(int type)
    {
        id=type;
    }

    /**
     * Unknown ids, e.g. 6 or -1, throw UnsupportedOperationException rather than returning null. A
     * new constant needs both a unique id and its own case here.
     */
    public static CheckInType getTypeByInt(int type) throws UnsupportedOperationException{
        switch (type){
            case 0:
                return withGPS;

            case 1:
                return withoutGPS;

            case 2:
                return withQR;

            case 3:
                return withIBeacon;

            case 4:
                return withAR;

            case 5:
                return withPassword;

            default:throw new UnsupportedOperationException("Dieser CheckInType ist nicht erlaubt");
        }
    }

    public static class CheckInTypeConverter implements PropertyConverter<CheckInType, Integer> {
        public CheckInType convertToEntityProperty(Integer databaseValue) {
            // Null passes through unchanged, while a stored id with no matching case makes the
            // read throw.
            return (databaseValue == null) ? null : getTypeByInt(databaseValue);
        }

        public Integer convertToDatabaseValue(CheckInType entityProperty) {
            return (entityProperty == null) ? null : entityProperty.id;
        }
    }
}
