/*
 * Describes the QuestDB entity to the store: its names, entity id 2, its class, how to read an
 * object's id, which cursor to create and one Property per stored field. Each Property pairs an
 * ordinal position with the model id declared in MyObjectBox, and QuestDBCursor reads those ids as
 * its column constants. The overridden getters just return the static fields, and __INSTANCE is
 * the object that MyObjectBox.builder() registers.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.StringListConverter;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.VotingType;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.ArrayList;

/**
 * Properties for entity "QuestDB". Can be used for QueryBuilder and for referencing DB names.
 */
public final class QuestDB_ implements EntityInfo<QuestDB> {

    public static final String __ENTITY_NAME = "QuestDB";

    public static final String __DB_NAME = "QuestDB";

    /**
     * Must equal the id that MyObjectBox gives the QuestDB entity (2).
     */
    public static final int __ENTITY_ID = 2;

    public static final Class<QuestDB> __ENTITY_CLASS = QuestDB.class;

    /**
     * Each call through this factory yields a QuestDBCursor bound to the given transaction.
     */
    public static final CursorFactory<QuestDB> __CURSOR_FACTORY = new QuestDBCursor.Factory();

    @Internal
    static final QuestDBIdGetter __ID_GETTER = new QuestDBIdGetter();

    /**
     * Declared before the Property fields because they pass __INSTANCE to their constructors. Java
     * initializes static fields in textual order, so moving this line below them would hand them
     * null.
     */
    public final static QuestDB_ __INSTANCE = new QuestDB_();

    /**
     * The arguments are ordinal, model id, stored Java type and name. Only the id property passes
     * true as the id flag, and it is also __ID_PROPERTY, with model id 19 although its ordinal is
     * 0.
     */
    public final static Property<QuestDB> id = new Property<>(__INSTANCE, 0, 19, long.class, "id", true, "id");

    public final static Property<QuestDB> questId =  new Property<>(__INSTANCE, 1, 1, long.class, "questId");

    public final static Property<QuestDB> name = new Property<>(__INSTANCE, 2, 2, String.class, "name");

    public final static Property<QuestDB> description = new Property<>(__INSTANCE, 3, 3, String.class, "description");

    public final static Property<QuestDB> task = new Property<>(__INSTANCE, 4, 4, String.class, "task");

    /**
     * Stored as int but exposed as QuestType through the named converter, matching the converter
     * QuestDBCursor applies on put; votingType works the same way.
     */
    public final static Property<QuestDB> lsgType = new Property<>(__INSTANCE, 5, 5, int.class, "lsgType", false, "lsgType", QuestType.QuestTypeConverter.class, QuestType.class);

    /**
     * Boxed Boolean, so the cursor skips it when it is null, whereas the primitive exactVotes is
     * always written.
     */
    public final static Property<QuestDB> isVotable = new Property<>(__INSTANCE, 6, 6, Boolean.class, "isVotable");

    public final static Property<QuestDB> maxVotes = new Property<>(__INSTANCE, 7, 7, int.class, "maxVotes");

    public final static Property<QuestDB> exactVotes = new Property<>(__INSTANCE, 8, 8, boolean.class, "exactVotes");

    public final static Property<QuestDB> votingType = new Property<>(__INSTANCE, 9, 9, int.class, "votingType", false, "votingType", VotingType.VotingTypeConverter.class, VotingType.class);

    /**
     * List fields are stored as String and converted to and from ArrayList by StringListConverter.
     * From userInput onward the ordinal and the model id differ: userInput is ordinal 12 but id
     * 17.
     */
    public final static Property<QuestDB> solutions = new Property<>(__INSTANCE, 10, 10, String.class, "solutions", false, "solutions", StringListConverter.class, ArrayList.class);

    public final static Property<QuestDB> solutionsCorrect = new Property<>(__INSTANCE, 11, 11, String.class, "solutionsCorrect", false, "solutionsCorrect", StringListConverter.class, ArrayList.class);

    public final static Property<QuestDB> userInput = new Property<>(__INSTANCE, 12, 17, String.class, "userInput", false, "userInput", StringListConverter.class, ArrayList.class);

    public final static Property<QuestDB> userInputJson = new Property<>(__INSTANCE, 13, 18, String.class, "userInputJson");

    public final static Property<QuestDB> descriptionPictures = new Property<>(__INSTANCE, 14, 12, String.class, "descriptionPictures", false, "descriptionPictures", StringListConverter.class, ArrayList.class);

    public final static Property<QuestDB> descriptionSound = new Property<>(__INSTANCE, 15, 20, String.class, "descriptionSound", false, "descriptionSound", StringListConverter.class, ArrayList.class);

    public final static Property<QuestDB> taskPictures = new Property<>(__INSTANCE, 16, 13, String.class, "taskPictures", false, "taskPictures", StringListConverter.class, ArrayList.class);

    public final static Property<QuestDB> taskSound = new Property<>(__INSTANCE, 17, 21, String.class, "taskSound", false, "taskSound", StringListConverter.class, ArrayList.class);

    public final static Property<QuestDB> afterAnswerRight = new Property<>(__INSTANCE, 18, 14, String.class, "afterAnswerRight");

    public final static Property<QuestDB> afterAnswerWrong = new Property<>(__INSTANCE, 19, 15, String.class, "afterAnswerWrong");

    public final static Property<QuestDB> arSolutionId = new Property<>(__INSTANCE, 20, 16, String.class, "arSolutionId");

    /**
     * Listed in ordinal order, 0 to 20. The array must come after every Property it names, or
     * static initialization would put nulls into it.
     */
    @SuppressWarnings("unchecked")
    public final static Property<QuestDB>[] __ALL_PROPERTIES = new Property[]{
            id,
            questId,
            name,
            description,
            task,
            lsgType,
            isVotable,
            maxVotes,
            exactVotes,
            votingType,
            solutions,
            solutionsCorrect,
            userInput,
            userInputJson,
            descriptionPictures,
            descriptionSound,
            taskPictures,
            taskSound,
            afterAnswerRight,
            afterAnswerWrong,
            arSolutionId
    };

    public final static Property<QuestDB> __ID_PROPERTY = id;

    @Override
    public Class<QuestDB> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<QuestDB> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<QuestDB> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<QuestDB> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<QuestDB>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Reads the id straight from the object; QuestDBCursor.getId() goes through this getter.
     */
    @Internal
    static final class QuestDBIdGetter implements IdGetter<QuestDB> {
        @Override
        public long getId(QuestDB object) {
            return object.getId();
        }
    }

}
