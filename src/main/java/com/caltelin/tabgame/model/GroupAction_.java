/*
 * Describes the GroupAction entity to ObjectBox: its class, database name, entity id, the cursor
 * factory from GroupActionCursor, the id getter and one Property per stored field.
 * GroupActionCursor reads each property's id from here to tag the values it writes, and queries
 * can use the same Property constants. The groupDB RelationInfo ties the groupDBId property to the
 * groupDB ToOne field and points at Group_.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.StringListConverter;
import com.caltelin.tabgame.enums.GroupTrigger;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;

/**
 * Properties for entity "GroupAction". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GroupAction_ implements EntityInfo<GroupAction> {

    public final static Class<GroupAction> __ENTITY_CLASS = GroupAction.class;
    public final static String __DB_NAME = "GroupAction";
    public final static int __ENTITY_ID = 5;
    public final static String __ENTITY_NAME = "GroupAction";
    public static final CursorFactory<GroupAction> __CURSOR_FACTORY = new GroupActionCursor.Factory();  // DO NOT REFACTOR
    static final GroupActionIdGetter __ID_GETTER = new GroupActionIdGetter();  // DO NOT REFACTOR
    /**
     * Declared above the Property fields because static fields initialize in textual order; placed
     * below them, __INSTANCE would still be null when each Property constructor receives it.
     */
    public static final GroupAction_ __INSTANCE = new GroupAction_();  // DO NOT REFACTOR

    /** @internal */
    @Override
    public Class<GroupAction> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /** @internal */
    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /** @internal */
    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /** @internal */
    @Override
    public CursorFactory<GroupAction> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /** @internal */
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /** @internal */
    @Override
    public IdGetter<GroupAction> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * The arguments are the owning entity, the ordinal, the property id, the Java type and the
     * name; for id they also mark it as the id property and give its database name. Ordinals run 0
     * to 9, but ids follow another order: setGroupActivityTo has ordinal 4 and id 11.
     */
    public final static Property<GroupAction> id = new Property<GroupAction>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<GroupAction> actionId = new Property<GroupAction>(__INSTANCE, 1, 2, int.class, "actionId");
    /**
     * trigger is stored as an int and solutions as a String; the extra arguments name the
     * converter class and the Java type it produces, matching the converters GroupActionCursor
     * uses when writing.
     */
    public final static Property<GroupAction> trigger = new Property<GroupAction>(__INSTANCE, 2, 3, int.class, "trigger", false, "trigger", GroupTrigger.GroupTriggerConverter.class, GroupTrigger.class);
    public final static Property<GroupAction> groupId = new Property<GroupAction>(__INSTANCE, 3, 4, int.class, "groupId");
    public final static Property<GroupAction> setGroupActivityTo = new Property<GroupAction>(__INSTANCE, 4, 11, boolean.class, "setGroupActivityTo");
    public final static Property<GroupAction> time = new Property<GroupAction>(__INSTANCE, 5, 6, long.class, "time");
    public final static Property<GroupAction> points = new Property<GroupAction>(__INSTANCE, 6, 7, int.class, "points");
    public final static Property<GroupAction> waypointId = new Property<GroupAction>(__INSTANCE, 7, 8, int.class, "waypointId");
    public final static Property<GroupAction> solutions = new Property<GroupAction>(__INSTANCE, 8, 12, String.class, "solutions", false, "solutions", StringListConverter.class, ArrayList.class);
    public final static Property<GroupAction> groupDBId = new Property<GroupAction>(__INSTANCE, 9, 10, long.class, "groupDBId", true);

    /**
     * Listed in ordinal order, so index i holds the property whose ordinal is i, for example index
     * 4 is setGroupActivityTo.
     */
    public final static Property<GroupAction>[] __ALL_PROPERTIES = new Property[]{
            id,
            actionId,
            trigger,
            groupId,
            setGroupActivityTo,
            time,
            points,
            waypointId,
            solutions,
            groupDBId
    };

    public final static Property<GroupAction> __ID_PROPERTY = id;

    /**
     * Relates GroupAction to Group through the groupDBId property, and the ToOneGetter gives
     * ObjectBox the groupDB field of any GroupAction it is handed.
     */
    public final static RelationInfo<GroupAction, Group> groupDB = new RelationInfo<>(__INSTANCE, Group_.__INSTANCE, groupDBId, new ToOneGetter<GroupAction>() {
        @Override
        public ToOne<Group> getToOne(GroupAction entity) {
            return entity.groupDB;
        }
    });

    @SuppressWarnings("unchecked")
    @Override
    public Property<GroupAction>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /** @internal */
    @Override
    public Property<GroupAction> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * Reads the id straight from the entity; GroupActionCursor.getId delegates here.
     */
    static final class GroupActionIdGetter implements IdGetter<GroupAction> {
        @Override
        public long getId(GroupAction object) {
            return object.getId();
        }
    }

}
