/*
 * Writes GroupAction entities into an ObjectBox store through a native cursor bound to one
 * transaction. put first saves a pending Group target of the groupDB relation, then converts the
 * solutions list and the trigger enum to database values. It sends the properties in two native
 * calls, the first flagged as the start of the put and the second as its completion, which returns
 * the stored id. That id is written back to the entity, and the entity is linked to the store.
 * Property ids come from GroupAction_, which hands Factory to ObjectBox for creating these
 * cursors.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.StringListConverter;
import com.caltelin.tabgame.enums.GroupTrigger;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;

/**
 * Cursor of box GroupAction
 */
public final class GroupActionCursor extends Cursor<GroupAction> {
    private final StringListConverter solutionsConverter = new StringListConverter();
    private final GroupTrigger.GroupTriggerConverter triggerConverter = new GroupTrigger.GroupTriggerConverter();

    private static final GroupAction_.GroupActionIdGetter ID_GETTER = GroupAction_.__ID_GETTER;

    private final static int __ID_actionId = GroupAction_.actionId.id;
    private final static int __ID_trigger = GroupAction_.trigger.id;
    private final static int __ID_groupId = GroupAction_.groupId.id;
    private final static int __ID_setGroupActivityTo = GroupAction_.setGroupActivityTo.id;
    private final static int __ID_time = GroupAction_.time.id;
    private final static int __ID_points = GroupAction_.points.id;
    private final static int __ID_waypointId = GroupAction_.waypointId.id;
    private final static int __ID_solutions = GroupAction_.solutions.id;
    private final static int __ID_groupDBId = GroupAction_.groupDBId.id;

    public GroupActionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GroupAction_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GroupAction ga) {
        return ID_GETTER.getId(ga);
    }

    /**
     * The related Group is put first so it gets an id, which lets groupDB.getTargetId below supply
     * a real value for groupDBId; the target cursor is closed in finally even if that put throws.
     */
    @Override
    public final long put(GroupAction entity) {

        ToOne<Group> groupDB = entity.groupDB;
        if (groupDB != null && groupDB.internalRequiresPutTarget()) {
            Cursor<Group> targetCursor = getRelationTargetCursor(Group.class);
            try {
                groupDB.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        ArrayList<String> solutions = entity.getSolutions();
        // Passing property id 0 leaves the slot unused, so a null list writes nothing for
        // solutions instead of a null string.
        int __id9 = solutions != null ? __ID_solutions : 0;
        String solutionsConverted = solutions != null ? solutionsConverter.convertToDatabaseValue(solutions) : null;

        GroupTrigger trigger = entity.getTrigger();
        int __id3 = trigger != null ? __ID_trigger : 0;
        // A null trigger is skipped the same way; the 0 value passed alongside id 0 is not
        // written.
        int triggerConverted =  trigger != null ? triggerConverter.convertToDatabaseValue(trigger) :  0;

        // This call only collects values, marked by PUT_FLAG_FIRST, with 0 in the object id
        // position; every slot with property id 0 is padding.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id9, solutionsConverted, 0, null, 0, null, 0, null,
                __ID_time, entity.getTime(), __ID_groupDBId, entity.groupDB.getTargetId(), __ID_actionId, entity.getActionId(), __id3, triggerConverted, __ID_groupId, entity.getGroupId(),
                __ID_points, entity.getPoints(), 0, 0, 0, 0);

        // The closing call carries the entity's current id and PUT_FLAG_COMPLETE, finishing the
        // put and returning the id the store assigned; the boolean is written as 1 or 0.
        long id2 = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_waypointId, entity.getWaypointId(), __ID_setGroupActivityTo, entity.getSetGroupActivityTo()?1:0, 0, 0, 0, 0);

        entity.setId(id2);
        // Sets the entity's __boxStore to the store this cursor was opened with.
        attachEntity(entity);

        return id2;
    }

    private void attachEntity(GroupAction ga) {
        ga.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<GroupAction> {
        @Override
        public Cursor<GroupAction> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new GroupActionCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
