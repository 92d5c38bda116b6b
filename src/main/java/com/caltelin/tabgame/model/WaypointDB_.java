/*
 * Describes the WaypointDB entity to the ObjectBox store. It defines one static Property per
 * persisted field, the ID property, a cursor factory, an ID getter and two to-one relations. Each
 * Property carries its position ordinal, its model property ID, and the stored Java type and name.
 * Converted fields also carry the converter class and the in-memory type. The EntityInfo overrides
 * hand these same static objects to the library. The relations tie the groupDBId and questDBId
 * columns to the entity's groupDB and questDB ToOne fields.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.IntegerListConverter;
import com.dorvario.core.database.StringListConverter;
import com.dorvario.core.models.DorvarioDate;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;

/**
 * Properties for entity "WaypointDB". Can be used for QueryBuilder and for referencing DB names.
 */
public final class WaypointDB_ implements EntityInfo<WaypointDB> {

    public static final String __DB_NAME = "WaypointDB";

    /**
     * Numeric entity ID in the store's model, returned by getEntityId.
     */
    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "WaypointDB";

    public static final Class<WaypointDB> __ENTITY_CLASS = WaypointDB.class;

    /**
     * Factory the library uses to create WaypointDBCursor instances for reading and writing this
     * entity.
     */
    public static final CursorFactory<WaypointDB> __CURSOR_FACTORY = new WaypointDBCursor.Factory();

    /**
     * Single getter instance handed out by getIdGetter; it is package-private, so outside code
     * reaches it only through that method.
     */
    static final WaypointDBIdGetter __ID_GETTER = new WaypointDBIdGetter();

    /**
     * Must be declared before every Property and RelationInfo below. Static fields initialise in
     * text order, so a later position would pass null as their owning entity.
     */
    public final static WaypointDB_ __INSTANCE = new WaypointDB_();

    /**
     * The first number of every Property is its index in __ALL_PROPERTIES and the second is its
     * model ID, so the IDs are not contiguous: waypointId is 1 and 2, groupId is 2 and 41. The
     * true flag marks id as the ID property, which __ID_PROPERTY also points to.
     */
    public final static Property<WaypointDB> id = new Property<>(__INSTANCE, 0, 47, long.class, "id", true, "id");

    public final static Property<WaypointDB> waypointId = new Property<>(__INSTANCE, 1, 2, int.class, "waypointId");

    public final static Property<WaypointDB> groupId = new Property<>(__INSTANCE, 2, 41, long.class, "groupId");

    public final static Property<WaypointDB> stationNummer = new Property<>(__INSTANCE, 3, 3, int.class, "stationNummer");

    public final static Property<WaypointDB> coinNr = new Property<>(__INSTANCE, 4, 4, String.class, "coinNr");

    public final static Property<WaypointDB> coin = new Property<>(__INSTANCE, 5, 5, String.class, "coin");

    public final static Property<WaypointDB> dosenType = new Property<>(__INSTANCE, 6, 6, int.class, "dosenType");

    /**
     * Stored as an int column; WayPointStatusConverter maps it to and from WaypointStatus on the
     * entity.
     */
    public final static Property<WaypointDB> status = new Property<>(__INSTANCE, 7, 7, int.class, "status", false, "status", WaypointStatus.WayPointStatusConverter.class, WaypointStatus.class);

    public final static Property<WaypointDB> isMulti = new Property<>(__INSTANCE, 8, 42, boolean.class, "isMulti");

    public final static Property<WaypointDB> isMuss = new Property<>(__INSTANCE, 9, 43, boolean.class, "isMuss");

    public final static Property<WaypointDB> title = new Property<>(__INSTANCE, 10, 10, String.class, "title");

    public final static Property<WaypointDB> text = new Property<>(__INSTANCE, 11, 11, String.class, "text");

    public final static Property<WaypointDB> afterAnswer = new Property<>(__INSTANCE, 12, 51, String.class, "afterAnswer");

    public final static Property<WaypointDB> number = new Property<>(__INSTANCE, 13, 12, int.class, "number");

    public final static Property<WaypointDB> subNumber = new Property<>(__INSTANCE, 14, 13, int.class, "subNumber");

    public final static Property<WaypointDB> nextAvailable = new Property<>(__INSTANCE, 15, 14, int.class, "nextAvailable");

    public final static Property<WaypointDB> points = new Property<>(__INSTANCE, 16, 15, int.class, "points");

    /**
     * Same pattern as status: an int column converted to CheckInType.
     */
    public final static Property<WaypointDB> checkInType = new Property<>(__INSTANCE, 17, 16, int.class, "checkInType", false, "checkInType", CheckInType.CheckInTypeConverter.class, CheckInType.class);

    public final static Property<WaypointDB> password = new Property<>(__INSTANCE, 18, 17, String.class, "password");

    /**
     * Boxed Integer rather than int, so the entity value can be null.
     */
    public final static Property<WaypointDB> indoorFloorId = new Property<>(__INSTANCE, 19, 18, Integer.class, "indoorFloorId");

    public final static Property<WaypointDB> isHidden = new Property<>(__INSTANCE, 20, 44, boolean.class, "isHidden");

    public final static Property<WaypointDB> tries = new Property<>(__INSTANCE, 21, 21, int.class, "tries");

    public final static Property<WaypointDB> answerTimeLimit = new Property<>(__INSTANCE, 22, 22, int.class, "answerTimeLimit");

    /**
     * Kept in the database as a String, which DorvarioDateConverter turns into a DorvarioDate on
     * the entity; checkOutDate below uses the same scheme.
     */
    public final static Property<WaypointDB> checkInDate = new Property<>(__INSTANCE, 23, 37, String.class, "checkInDate", false, "checkInDate", DorvarioDate.DorvarioDateConverter.class, DorvarioDate.class);

    public final static Property<WaypointDB> checkOutDate = new Property<>(__INSTANCE, 24, 38, String.class, "checkOutDate", false, "checkOutDate", DorvarioDate.DorvarioDateConverter.class, DorvarioDate.class);

    public final static Property<WaypointDB> isQrCheckInDone = new Property<>(__INSTANCE, 25, 45, boolean.class, "isQrCheckInDone");

    public final static Property<WaypointDB> arRemoteId = new Property<>(__INSTANCE, 26, 25, String.class, "arRemoteId");

    /**
     * A list of strings on the entity, stored as one String column by StringListConverter;
     * descriptionSound uses the same converter.
     */
    public final static Property<WaypointDB> bilder = new Property<>(__INSTANCE, 27, 26, String.class, "bilder", false, "bilder", StringListConverter.class, ArrayList.class);

    public final static Property<WaypointDB> descriptionSound = new Property<>(__INSTANCE, 28, 52, String.class, "descriptionSound", false, "descriptionSound", StringListConverter.class, ArrayList.class);

    public final static Property<WaypointDB> lat = new Property<>(__INSTANCE, 29, 27, String.class, "lat");

    public final static Property<WaypointDB> lon = new Property<>(__INSTANCE, 30, 28, String.class, "lon");

    /**
     * Unlike lat and lon, which are Strings, mapLat and mapLon are stored as doubles.
     */
    public final static Property<WaypointDB> mapLat = new Property<>(__INSTANCE, 31, 49, double.class, "mapLat");

    public final static Property<WaypointDB> mapLon = new Property<>(__INSTANCE, 32, 50, double.class, "mapLon");

    public final static Property<WaypointDB> range = new Property<>(__INSTANCE, 33, 32, int.class, "range");

    /**
     * An integer list on the entity, persisted as a single String through IntegerListConverter.
     */
    public final static Property<WaypointDB> ibeacons = new Property<>(__INSTANCE, 34, 33, String.class, "ibeacons", false, "ibeacons", IntegerListConverter.class, ArrayList.class);

    public final static Property<WaypointDB> questId = new Property<>(__INSTANCE, 35, 35, long.class, "questId");

    public final static Property<WaypointDB> isInGame = new Property<>(__INSTANCE, 36, 40, boolean.class, "isInGame");

    /**
     * Key property of the groupDB relation declared at the end of the class; it holds that
     * relation's target ID.
     */
    public final static Property<WaypointDB> groupDBId = new Property<>(__INSTANCE, 37, 48, long.class, "groupDBId", true);

    /**
     * Likewise the key property of the questDB relation.
     */
    public final static Property<WaypointDB> questDBId = new Property<>(__INSTANCE, 38, 36, long.class, "questDBId", true);

    /**
     * Order must match each Property's ordinal, from 0 for id through 38 for questDBId.
     * getAllProperties returns this same array.
     */
    public final static Property<WaypointDB>[] __ALL_PROPERTIES = new Property[]{
            id,
            waypointId,
            groupId,
            stationNummer,
            coinNr,
            coin,
            dosenType,
            status,
            isMulti,
            isMuss,
            title,
            text,
            afterAnswer,
            number,
            subNumber,
            nextAvailable,
            points,
            checkInType,
            password,
            indoorFloorId,
            isHidden,
            tries,
            answerTimeLimit,
            checkInDate,
            checkOutDate,
            isQrCheckInDone,
            arRemoteId,
            bilder,
            descriptionSound,
            lat,
            lon,
            mapLat,
            mapLon,
            range,
            ibeacons,
            questId,
            isInGame,
            groupDBId,
            questDBId
    };

    /**
     * Alias for id, returned by getIdProperty.
     */
    public final static Property<WaypointDB> __ID_PROPERTY = id;

    /**
     * These overrides only return the static constants above, so every caller of an EntityInfo
     * method receives the same shared objects.
     */
    @Override
    public Class<WaypointDB> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<WaypointDB>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WaypointDB> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WaypointDB> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WaypointDB> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Lets the library read an object's ID through its getId() accessor; one shared instance
     * suffices because it holds no state.
     */
    static final class WaypointDBIdGetter implements IdGetter<WaypointDB> {

        @Override
        public long getId(WaypointDB object) {
            return object.getId();
        }
    }

    /** To-one relation "groupDB" to target entity "Group". */
    public static final RelationInfo<WaypointDB, Group> groupDB = new RelationInfo<>(__INSTANCE, Group_.__INSTANCE,
            groupDBId, new ToOneGetter<WaypointDB>() {
        // Hands the library the entity's own groupDB ToOne, through which the target whose ID sits
        // in groupDBId is resolved and set.
        @Override
            public ToOne<Group> getToOne(WaypointDB entity) {
            return entity.groupDB;
        }
    });

    /** To-one relation "questDB" to target entity "QuestDB". */
    public static final RelationInfo<WaypointDB, QuestDB> questDB = new RelationInfo<>(__INSTANCE, QuestDB_.__INSTANCE,
            questDBId, new ToOneGetter<WaypointDB>() {
        // Same for questDB, whose target ID sits in questDBId.
        @Override
            public ToOne<QuestDB> getToOne(WaypointDB entity) {
            return entity.questDB;
        }
    });

}
