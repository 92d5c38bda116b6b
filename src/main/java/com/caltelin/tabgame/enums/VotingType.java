/*
 * Maps voting styles to ids 1 to 5 and back, with an ObjectBox converter that persists the id as
 * an Integer.
 */
package com.caltelin.tabgame.enums;

import io.objectbox.converter.PropertyConverter;

public enum VotingType {
    /**
     * Ids start at 1, so they differ from ordinal(): Stars has id 2 but ordinal 1.
     */
    MC(1), Stars(2), Smileys(3), Thumbs(4), Text(5);

    final int id;

    VotingType(int type) {
        id = type;
    }

    /**
     * Zero and any other value outside 1..5 throws UnsupportedOperationException.
     */
    public static VotingType getTypeByInt(int type) throws UnsupportedOperationException {
        switch (type)
        {
            case 1:
                return MC;

            case 2:
                return Stars;

            case 3:
                return Smileys;

            case 4:
                return Thumbs;

            case 5:
                return Text;

            default:
                throw new UnsupportedOperationException("Dieser Votingtyp ist nicht erlaubt");
        }
    }

    public static class VotingTypeConverter implements PropertyConverter<VotingType, Integer> {
        @Override
        public VotingType convertToEntityProperty(Integer databaseValue) {
            // A null column value yields null, and an unknown id throws.
            return (databaseValue == null) ? null : getTypeByInt(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(VotingType entityProperty) {
            return (entityProperty == null) ? null : entityProperty.id;
        }
    }
}
