/*
 * Ties each quest kind to an integer id, which the nested ObjectBox converter writes and reads
 * back. Reordering constants is harmless, but changing an id changes how stored rows decode.
 */
package com.caltelin.tabgame.enums;

import io.objectbox.converter.PropertyConverter;

public enum QuestType {
    text(0), mc(1), foto(2), qr(3), open(4), video(5), open_mc(6), voting(7), ar(8), script(9);

    /**
     * Package-private with no getter, so only code in this package, such as the converter, reads
     * it.
     */
    final int id;

    QuestType(int type) {
        id = type;
    }

    /**
     * Ids run from 0 to 9 in declaration order. Anything outside that range, e.g. 10, throws with
     * the offending value in the message.
     */
    public static QuestType getTypeByInt(int type) throws UnsupportedOperationException {
        switch (type)
        {
            case 0:
                return text;

            case 1:
                return mc;

            case 2:
                return foto;

            case 3:
                return qr;

            case 4:
                return open;

            case 5:
                return video;

            case 6:
                return open_mc;

            case 7:
                return voting;

            case 8:
                return ar;

            case 9:
                return script;

            default:
                throw new UnsupportedOperationException("Dieser Rätseltyp ist nicht erlaubt: Type [" + type + "]");
        }
    }

    public static class QuestTypeConverter implements PropertyConverter<QuestType, Integer> {
        @Override
        public QuestType convertToEntityProperty(Integer databaseValue) {
            // Null stays null, and an id outside 0..9 propagates the exception out of the read.
            return (databaseValue == null) ? null : getTypeByInt(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(QuestType entityProperty) {
            return (entityProperty == null) ? null : entityProperty.id;
        }
    }
}
