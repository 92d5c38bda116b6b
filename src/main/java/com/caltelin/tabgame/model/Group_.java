/*
 * Describes the Group entity to ObjectBox: class, database name, entity id, the GroupCursor
 * factory, the id getter and five Property constants whose ids GroupCursor uses when writing. The
 * two to-many relations, waypoints and groupActions, are backlinks: each names the target's
 * groupDBId property and groupDB ToOne. A Group's lists therefore hold the targets whose groupDB
 * points at this group. Because static fields initialize in textual order, __INSTANCE is created
 * before the properties and relations that take it.
 */
package com.caltelin.tabgame.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Properties for entity "Group". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Group_ implements EntityInfo<Group> {

    public final static String __DB_NAME = "Group";
    public final static int __ENTITY_ID = 4;
    public final static String __ENTITY_NAME = "Group";
    public final static Class<Group> __ENTITY_CLASS = Group.class;
    public static final CursorFactory<Group> __CURSOR_FACTORY = new GroupCursor.Factory();  // DO NOT REFACTOR
    static final GroupIdGetter __ID_GETTER = new GroupIdGetter();  // DO NOT REFACTOR
    public static final Group_ __INSTANCE = new Group_();  // DO NOT REFACTOR

    /** @internal */
    @Override
    public Class<Group> getEntityClass() {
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
    public CursorFactory<Group> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /** @internal */
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /** @internal */
    @Override
    public IdGetter<Group> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Ordinals 0 to 4 match the positions in __ALL_PROPERTIES; the third argument is the property
     * id GroupCursor writes with.
     */
    public final static Property<Group> id = new Property<Group>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<Group> groupId = new Property<Group>(__INSTANCE, 1, 2, long.class, "groupId");
    public final static Property<Group> groupName = new Property<Group>(__INSTANCE, 2, 3, String.class, "groupName");
    public final static Property<Group> fallbackGroup = new Property<Group>(__INSTANCE, 3, 4, int.class, "fallbackGroup");
    /**
     * Declared boolean here, while GroupCursor writes it as the long 1 or 0.
     */
    public final static Property<Group> isActive = new Property<Group>(__INSTANCE, 4, 5, boolean.class, "isActive");

    public final static Property<Group>[] __ALL_PROPERTIES = new Property[]{
            id,
            groupId,
            groupName,
            fallbackGroup,
            isActive
    };

    public final static Property<Group> __ID_PROPERTY = id;

    /**
     * The ToManyGetter reads a Group's waypoints list. The link itself is kept on each WaypointDB
     * in groupDBId, read through its groupDB ToOne, so GroupCursor.put writes no value for it on
     * the Group.
     */
    public final static RelationInfo<Group, WaypointDB> waypoints = new RelationInfo<>(__INSTANCE, WaypointDB_.__INSTANCE,
            new ToManyGetter<Group>() {
                @Override
                public List<WaypointDB> getToMany(Group entity) {
                    return entity.waypoints;
                }
            }, WaypointDB_.groupDBId, new ToOneGetter<WaypointDB>() {
        @Override
        public ToOne<Group> getToOne(WaypointDB entity) {
            return entity.groupDB;
        }
    });

    /**
     * Same shape for GroupAction, using the groupDBId property and groupDB field that
     * GroupAction_.groupDB also describes, so both directions rest on one stored id.
     */
    public final static RelationInfo<Group, GroupAction> groupActions = new RelationInfo<>(__INSTANCE, GroupAction_.__INSTANCE,
            new ToManyGetter<Group>() {
                @Override
                public List<GroupAction> getToMany(Group entity) {
                    return entity.groupActions;
                }
            }, GroupAction_.groupDBId, new ToOneGetter<GroupAction>() {
        @Override
        public ToOne<Group> getToOne(GroupAction entity) {
            return entity.groupDB;
        }
    });

    @SuppressWarnings("unchecked")
    @Override
    public Property<Group>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /** @internal */
    @Override
    public Property<Group> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * Returns the entity's own id; GroupCursor.getId delegates here.
     */
    static final class GroupIdGetter implements IdGetter<Group> {
        @Override
        public long getId(Group object) {
            return object.getId();
        }
    }

}
