/*
 * Writes WaypointDB entities into an ObjectBox store for one transaction. put first stores any
 * unsaved group or quest relation target. It then streams the entity's properties to the native
 * cursor in a fixed series of collect calls, which must start with PUT_FLAG_FIRST and end with
 * PUT_FLAG_COMPLETE. Enum, date, list and floor values pass through converter fields, and a null
 * value is sent with property id 0 so that it is skipped. The final call returns the stored id,
 * which is written back onto the entity along with the store reference.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.IntegerListConverter;
import com.dorvario.core.database.StringListConverter;
import com.dorvario.core.models.DorvarioDate;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;

/**
 * Cursor for WaypointDB.
 */
public final class WaypointDBCursor extends Cursor<WaypointDB> {

    /**
     * One converter instance per converted property. The two date properties each have their own
     * DorvarioDate converter.
     */
    private final WaypointStatus.WayPointStatusConverter statusConverter = new WaypointStatus.WayPointStatusConverter();
    private final CheckInType.CheckInTypeConverter checkInTypeConverter = new CheckInType.CheckInTypeConverter();
    private final DorvarioDate.DorvarioDateConverter checkInDateConverter = new DorvarioDate.DorvarioDateConverter();

    private final DorvarioDate.DorvarioDateConverter checkOutDateConverter = new DorvarioDate.DorvarioDateConverter();

    private final StringListConverter bilderConverter = new StringListConverter();
    private final StringListConverter descriptionSoundConverter = new StringListConverter();

    private final IntegerListConverter ibeaconsConverter = new IntegerListConverter();

    /**
     * Reads the entity's id for getId, which ObjectBox uses to tell new entities from existing
     * ones.
     */
    private static final WaypointDB_.WaypointDBIdGetter ID_GETTER = WaypointDB_.__ID_GETTER;

    /**
     * Property ids are read once from the WaypointDB_ meta class and name the column each value in
     * a collect call belongs to.
     */
    private static final int __ID_waypointId = WaypointDB_.waypointId.id;
    private static final int __ID_groupId = WaypointDB_.groupId.id;
    private static final int __ID_stationNummer = WaypointDB_.stationNummer.id;
    private static final int __ID_coinNr = WaypointDB_.coinNr.id;
    private static final int __ID_coin = WaypointDB_.coin.id;
    private static final int __ID_dosenType = WaypointDB_.dosenType.id;
    private static final int __ID_status = WaypointDB_.status.id;
    private static final int __ID_isMulti = WaypointDB_.isMulti.id;
    private static final int __ID_isMuss = WaypointDB_.isMuss.id;
    private static final int __ID_title = WaypointDB_.title.id;
    private static final int __ID_text = WaypointDB_.text.id;
    private static final int __ID_afterAnswer = WaypointDB_.afterAnswer.id;
    private static final int __ID_number = WaypointDB_.number.id;
    private static final int __ID_subNumber = WaypointDB_.subNumber.id;
    private static final int __ID_nextAvailable = WaypointDB_.nextAvailable.id;
    private static final int __ID_points = WaypointDB_.points.id;
    private static final int __ID_checkInType = WaypointDB_.checkInType.id;
    private static final int __ID_password = WaypointDB_.password.id;
    private static final int __ID_indoorFloorId = WaypointDB_.indoorFloorId.id;
    private static final int __ID_isHidden = WaypointDB_.isHidden.id;
    private static final int __ID_tries = WaypointDB_.tries.id;
    private static final int __ID_answerTimeLimit = WaypointDB_.answerTimeLimit.id;
    private static final int __ID_checkInDate = WaypointDB_.checkInDate.id;
    private static final int __ID_checkOutDate = WaypointDB_.checkOutDate.id;
    private static final int __ID_isQrCheckInDone = WaypointDB_.isQrCheckInDone.id;
    private static final int __ID_arRemoteId = WaypointDB_.arRemoteId.id;
    private static final int __ID_bilder = WaypointDB_.bilder.id;
    private static final int __ID_descriptionSound = WaypointDB_.descriptionSound.id;
    private static final int __ID_lat = WaypointDB_.lat.id;
    private static final int __ID_lon = WaypointDB_.lon.id;
    private static final int __ID_mapLat = WaypointDB_.mapLat.id;
    private static final int __ID_mapLon = WaypointDB_.mapLon.id;
    private static final int __ID_range = WaypointDB_.range.id;
    private static final int __ID_ibeacons = WaypointDB_.ibeacons.id;
    private static final int __ID_questId = WaypointDB_.questId.id;
    private static final int __ID_isInGame = WaypointDB_.isInGame.id;
    private static final int __ID_groupDBId = WaypointDB_.groupDBId.id;
    private static final int __ID_questDBId = WaypointDB_.questDBId.id;

    /**
     * A cursor is bound to one transaction and native cursor handle; instances come from Factory.
     */
    public WaypointDBCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WaypointDB_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(WaypointDB entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(WaypointDB entity) {
        // To-one relation targets are put first if they have not been put yet
        ToOne<Group> groupDB = entity.groupDB;
        // Puts the target only when the relation holds an object that still needs storing. Its id
        // must exist before groupDBId is collected. The finally clause closes the target cursor
        // even if that put throws.
        if (groupDB != null && groupDB.internalRequiresPutTarget()) {
            Cursor targetCursorGroupDB = getRelationTargetCursor(Group.class);
            try {
                groupDB.internalPutTarget(targetCursorGroupDB);
            } finally {
                targetCursorGroupDB.close();
            }
        }

        ToOne<QuestDB> questDB = entity.questDB;
        if (questDB != null && questDB.internalRequiresPutTarget()) {
            Cursor targetCursorQuestDB = getRelationTargetCursor(QuestDB.class);
            try {
                questDB.internalPutTarget(targetCursorQuestDB);
            } finally {
                targetCursorQuestDB.close();
            }
        }

        // A property id of 0 tells collect to skip that slot, so a null value is left unstored
        // rather than written; a null title, for example, gives __id11 = 0.
        String coinNr = entity.getCoinNr();
        int __id5 = coinNr != null ? __ID_coinNr : 0;
        String coin = entity.getCoin();
        int __id6 = coin != null ? __ID_coin : 0;
        String title = entity.getTitle();
        int __id11 = title != null ? __ID_title : 0;
        String text = entity.getText();
        int __id12 = text != null ? __ID_text : 0;

        // The first call carries PUT_FLAG_FIRST and id 0; the entity id is passed only in the
        // final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id5, coinNr, __id6, coin, __id11, title, __id12, text);

        String afterAnswer = entity.getAfterAnswer();
        int __id13 = afterAnswer != null ? __ID_afterAnswer : 0;
        String password = entity.getPassword();
        int __id21 = password != null ? __ID_password : 0;
        DorvarioDate checkInDate = entity.getCheckInDate();
        int __id24 = checkInDate != null ? __ID_checkInDate : 0;
        DorvarioDate checkOutDate = entity.getCheckOutDate();
        int __id25 = checkOutDate != null ? __ID_checkOutDate : 0;

        // Dates are converted only when present, so the converter never receives null.
        collect400000(cursor, 0, 0, __id13, afterAnswer, __id21, password, __id24, __id24 != 0 ? checkInDateConverter.convertToDatabaseValue(checkInDate) : null, __id25, __id25 != 0 ? checkOutDateConverter.convertToDatabaseValue(checkOutDate) : null);

        String arRemoteId = entity.getArRemoteId();
        int __id26 = arRemoteId != null ? __ID_arRemoteId : 0;
        ArrayList<String> bilder = entity.getBilder();
        int __id27 = bilder != null ? __ID_bilder : 0;
        ArrayList<String> descriptionSound = entity.getDescriptionSound();
        int __id28 = descriptionSound != null ? __ID_descriptionSound : 0;
        String lat = entity.getLat();
        int __id30 = lat != null ? __ID_lat : 0;

        // The two string lists are turned into single stored values by their converters, again
        // only when non-null.
        collect400000(cursor, 0, 0, __id26, arRemoteId, __id27, __id27 != 0 ? bilderConverter.convertToDatabaseValue(bilder) : null, __id28, __id28 != 0 ? descriptionSoundConverter.convertToDatabaseValue(descriptionSound) : null, __id30, lat);

        String lon = entity.getLon();
        int __id31 = lon != null ? __ID_lon : 0;
        ArrayList<Integer> ibeacons = entity.getIbeacons();
        int __id35 = ibeacons != null ? __ID_ibeacons : 0;

        // Each collect313311 call fills fixed slots for strings, a byte array, longs, ints, a
        // float and a double; unused slots get 0 and null. The relation ids are read through
        // groupDB and questDB here, after any targets were put above.
        collect313311(cursor, 0, 0, __id31, lon, __id35, __id35 != 0 ? ibeaconsConverter.convertToDatabaseValue(ibeacons) : null, 0, null, 0, null, __ID_groupId, entity.getGroupId(), __ID_questId, entity.getQuestId(), __ID_groupDBId, entity.groupDB.getTargetId(), __ID_waypointId, entity.getWaypointId(), __ID_stationNummer, entity.getStationNummer(), __ID_dosenType, entity.getDosenType(), 0, 0, __ID_mapLat, entity.getMapLat());

        WaypointStatus status = entity.getStatus();
        int __id2 = status != null ? __ID_status : 0;

        // Status is stored as its converted number; when status is null its id is 0 and the value
        // 0 is ignored.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_questDBId, entity.questDB.getTargetId(), __id2, __id2 != 0 ? statusConverter.convertToDatabaseValue(status) : 0, __ID_number, entity.getNumber(), __ID_subNumber, entity.getSubNumber(), __ID_nextAvailable, entity.getNextAvailable(), __ID_points, entity.getPoints(), 0, 0, __ID_mapLon, entity.getMapLon());

        CheckInType checkInType = entity.getCheckInType();
        int __id23 = checkInType != null ? __ID_checkInType : 0;
        Integer indoorFloorId = entity.getIndoorFloorId();
        int __id36 = indoorFloorId != null ? __ID_indoorFloorId : 0;

        // indoorFloorId is unboxed only when non-null, so a missing floor is not stored as 0.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __id23, __id23 != 0 ? checkInTypeConverter.convertToDatabaseValue(checkInType) : 0, __id36, __id36 != 0 ? indoorFloorId : 0, __ID_tries, entity.getTries(), __ID_answerTimeLimit, entity.getAnswerTimeLimit(), __ID_range, entity.getRange(), __ID_isMulti, entity.isMulti() ? 1 : 0, 0, 0, 0, 0);

        // Booleans are stored as 1 or 0. This last call passes the entity's real id and
        // PUT_FLAG_COMPLETE, and returns the stored id, which is a newly assigned one when the
        // entity is new.
        long insertedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE, __ID_isMuss, entity.isMuss() ? 1 : 0, __ID_isHidden, entity.isHidden() ? 1 : 0, __ID_isQrCheckInDone, entity.isQrCheckInDone() ? 1 : 0, __ID_isInGame, entity.isInGame() ? 1 : 0);
        // Writes the assigned id back so later puts update this entity instead of inserting
        // another.
        entity.setId(insertedId);
        attachEntity(entity);
        return insertedId;
    }

    /**
     * Gives the entity the store reference its relations use to load their targets.
     */
    private void attachEntity(WaypointDB entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * ObjectBox uses this factory to create a WaypointDBCursor for each transaction.
     */
    static final class Factory implements CursorFactory<WaypointDB> {
        @Override
        public Cursor<WaypointDB> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new WaypointDBCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
