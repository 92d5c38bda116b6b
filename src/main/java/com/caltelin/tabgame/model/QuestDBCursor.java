/*
 * Writes QuestDB objects into the store. put() reads each field through its getter, turns list and
 * enum fields into stored values with the cursor's own converters, and sends the values to the
 * native cursor in four collect calls, then writes the assigned id back onto the object. The
 * Factory lets QuestDB_ create a cursor for a transaction. The static __ID_ constants copy the
 * model property ids from QuestDB_, so they must match the ids declared in MyObjectBox. A null
 * field is sent with property id 0, so no value is stored for it.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.StringListConverter;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.VotingType;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.ArrayList;

/**
 * Cursor for "QuestDB".
 */
@SuppressWarnings("unused")
public final class QuestDBCursor extends Cursor<QuestDB> {

    /**
     * One converter per list property turns an ArrayList<String> into the single String column
     * that QuestDB_ declares for it. These are instance fields, so each cursor holds its own set.
     */
    private final StringListConverter solutionsConverter = new StringListConverter();

    private final StringListConverter solutionsCorrectConverter = new StringListConverter();

    private final StringListConverter userInputConverter = new StringListConverter();

    private final StringListConverter descriptionPicturesConverter = new StringListConverter();

    private final StringListConverter descriptionSoundConverter = new StringListConverter();

    private final StringListConverter taskPicturesConverter = new StringListConverter();

    private final StringListConverter taskSoundConverter = new StringListConverter();

    /**
     * The enum converters map QuestType and VotingType to the int columns lsgType and votingType
     * that QuestDB_ declares.
     */
    private final QuestType.QuestTypeConverter lsgTypeConverter = new QuestType.QuestTypeConverter();

    private final VotingType.VotingTypeConverter votingTypeConverter = new VotingType.VotingTypeConverter();

    /**
     * Returned by QuestDB_.__CURSOR_FACTORY; createCursor receives the transaction and the native
     * cursor handle and wraps them in a new QuestDBCursor.
     */
    static final class Factory implements CursorFactory<QuestDB> {
        @Override
        public Cursor<QuestDB> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new QuestDBCursor(tx, cursor, boxStoreForEntities);
        }
    }

    /**
     * Resolves ids through the getter of QuestDB_, which just calls getId() on the object.
     */
    private static final QuestDB_.QuestDBIdGetter ID_GETTER = QuestDB_.__ID_GETTER;

    /**
     * Each constant is the model property id taken from QuestDB_ (for example __ID_name is 2 and
     * __ID_userInput is 17), and it tells a collect call which column a value belongs to.
     */
    private static final int __ID_questId = QuestDB_.questId.id;
    private static final int __ID_name = QuestDB_.name.id;
    private static final int __ID_description = QuestDB_.description.id;
    private static final int __ID_task = QuestDB_.task.id;
    private static final int __ID_lsgType = QuestDB_.lsgType.id;
    private static final int __ID_isVotable = QuestDB_.isVotable.id;
    private static final int __ID_maxVotes = QuestDB_.maxVotes.id;
    private static final int __ID_exactVotes = QuestDB_.exactVotes.id;
    private static final int __ID_votingType = QuestDB_.votingType.id;
    private static final int __ID_solutions = QuestDB_.solutions.id;
    private static final int __ID_solutionsCorrect = QuestDB_.solutionsCorrect.id;
    private static final int __ID_userInput = QuestDB_.userInput.id;
    private static final int __ID_userInputJson = QuestDB_.userInputJson.id;
    private static final int __ID_descriptionPictures = QuestDB_.descriptionPictures.id;
    private static final int __ID_descriptionSound = QuestDB_.descriptionSound.id;
    private static final int __ID_taskPictures = QuestDB_.taskPictures.id;
    private static final int __ID_taskSound = QuestDB_.taskSound.id;
    private static final int __ID_afterAnswerRight = QuestDB_.afterAnswerRight.id;
    private static final int __ID_afterAnswerWrong = QuestDB_.afterAnswerWrong.id;
    private static final int __ID_arSolutionId = QuestDB_.arSolutionId.id;

    public QuestDBCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, QuestDB_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(QuestDB entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(QuestDB entity) {
        // Values are read in groups sized to each collect call. For a nullable field the id
        // becomes 0 when the value is null: a quest with name "A" and description null gives __id1
        // = 2 and __id2 = 0, so only the name column is filled.
        String name = entity.getName();
        int __id1 = name != null ? __ID_name : 0;
        String description = entity.getDescription();
        int __id2 = description != null ? __ID_description : 0;
        String task = entity.getTask();
        int __id3 = task != null ? __ID_task : 0;
        ArrayList<String> solutions = entity.getSolutions();
        int __id10 = solutions != null ? __ID_solutions : 0;

        // The first call must carry PUT_FLAG_FIRST and id 0, and the later calls add to the same
        // pending record. A converter runs only when the id is non-zero, so a null list never
        // reaches convertToDatabaseValue.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, name, __id2, description, __id3, task, __id10, __id10 != 0 ? solutionsConverter.convertToDatabaseValue(solutions) : null);

        ArrayList<String> solutionsCorrect = entity.getSolutionsCorrect();
        int __id11 = solutionsCorrect != null ? __ID_solutionsCorrect : 0;
        ArrayList<String> userInput = entity.getUserInput();
        int __id17 = userInput != null ? __ID_userInput : 0;
        String userInputJson = entity.getUserInputJson();
        int __id18 = userInputJson != null ? __ID_userInputJson : 0;
        ArrayList<String> descriptionPictures = entity.getDescriptionPictures();
        int __id12 = descriptionPictures != null ? __ID_descriptionPictures : 0;

        // Middle call with flags 0, mixing converted lists with the plain userInputJson string.
        collect400000(cursor, 0, 0, __id11, __id11 != 0 ? solutionsCorrectConverter.convertToDatabaseValue(solutionsCorrect) : null, __id17, __id17 != 0 ? userInputConverter.convertToDatabaseValue(userInput) : null, __id18, userInputJson, __id12, __id12 != 0 ? descriptionPicturesConverter.convertToDatabaseValue(descriptionPictures) : null);

        ArrayList<String> descriptionSound = entity.getDescriptionSound();
        int __id20 = descriptionSound != null ? __ID_descriptionSound : 0;
        ArrayList<String> taskPictures = entity.getTaskPictures();
        int __id13 = taskPictures != null ? __ID_taskPictures : 0;
        ArrayList<String> taskSound = entity.getTaskSound();
        int __id21 = taskSound != null ? __ID_taskSound : 0;
        String afterAnswerRight = entity.getAfterAnswerRight();
        int __id14 = afterAnswerRight != null ? __ID_afterAnswerRight : 0;

        collect400000(cursor, 0, 0, __id20, __id20 != 0 ? descriptionSoundConverter.convertToDatabaseValue(descriptionSound) : null, __id13, __id13 != 0 ? taskPicturesConverter.convertToDatabaseValue(taskPictures) : null, __id21, __id21 != 0 ? taskSoundConverter.convertToDatabaseValue(taskSound) : null, __id14, afterAnswerRight);

        String afterAnswerWrong = entity.getAfterAnswerWrong();
        int __id15 = afterAnswerWrong != null ? __ID_afterAnswerWrong : 0;
        String arSolutionId = entity.getArSolutionId();
        int __id16 = arSolutionId != null ? __ID_arSolutionId : 0;
        // lsgType, votingType and isVotable are objects and may be null, so they also get id 0
        // when absent. questId, maxVotes and exactVotes always use their real ids and are always
        // written.
        QuestType lsgType = entity.getLsgType();
        int __id8 = lsgType != null ? __ID_lsgType : 0;
        VotingType votingType = entity.getVotingType();
        int __id7 = votingType != null ? __ID_votingType : 0;
        Boolean isVotable = entity.isVotable();
        int __id6_ = isVotable != null ? __ID_isVotable : 0;

        // The last call passes PUT_FLAG_COMPLETE and the object's current id; it finishes the
        // record and returns the id it was stored under, and a current id of 0 lets the store
        // assign a new one. Unused slots get id 0. isVotable true or false becomes 1 or 0, and a
        // null enum sends 0 under id 0.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, __id15, afterAnswerWrong, __id16, arSolutionId, 0, null, 0, null, __ID_questId, entity.getQuestId(), __id8, __id8 != 0 ? lsgTypeConverter.convertToDatabaseValue(lsgType) : 0, __ID_maxVotes, entity.getMaxVotes(), __id7, __id7 != 0 ? votingTypeConverter.convertToDatabaseValue(votingType) : 0, __id6_, __id6_ != 0 ? (isVotable ? 1 : 0) : 0, __ID_exactVotes, entity.getExactVotes() ? 1 : 0, 0, 0, 0, 0);
        // Writing the id back means a later put() of the same object updates this record instead
        // of inserting another.
        entity.setId(__assignedId);

        return __assignedId;
    }
}
