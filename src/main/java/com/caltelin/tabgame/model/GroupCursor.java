/*
 * Writes Group entities into ObjectBox in one native call flagged both PUT_FLAG_FIRST and
 * PUT_FLAG_COMPLETE. It then sets the returned id on the entity, links the entity to the store,
 * and applies pending changes to its waypoints and groupActions lists. Property ids come from
 * Group_, whose CursorFactory creates these cursors.
 */
package com.caltelin.tabgame.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor of box Group
 */
public final class GroupCursor extends Cursor<Group> {
    private static final Group_.GroupIdGetter ID_GETTER = Group_.__ID_GETTER;

    private final static int __ID_groupId = Group_.groupId.id;
    private final static int __ID_groupName = Group_.groupName.id;
    private final static int __ID_fallbackGroup = Group_.fallbackGroup.id;
    private final static int __ID_isActive = Group_.isActive.id;

    public GroupCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Group_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Group group) {
        return ID_GETTER.getId(group);
    }

    @Override
    public final long put(Group entity) {
        String groupName = entity.getGroupName();
        // A null name is passed with property id 0, so that slot is skipped and nothing is written
        // for groupName.
        int __id2 = groupName != null ? __ID_groupName : 0;

        // The entity's current id goes in as the object id, and isActive is stored as 1 or 0.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, groupName, 0, null, 0, null, 0,
                null, __ID_groupId, entity.getGroupId(), __ID_fallbackGroup, entity.getFallbackGroup(), __ID_isActive, entity.isActive() ? ((long) 1) : ((long) 0), 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);
        entity.setId(id);
        attachEntity(entity);
        // Runs after setId because the related WaypointDB and GroupAction entities refer back to
        // this group through their groupDBId, and a new group only has an id once the put returns.
        checkApplyToManyToDb(entity.waypoints, WaypointDB.class);
        checkApplyToManyToDb(entity.groupActions, GroupAction.class);
        return id;
    }

    private void attachEntity(Group group) {
        group.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<Group> {
        @Override
        public Cursor<Group> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new GroupCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
