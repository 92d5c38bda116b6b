/*
 * Builds the database schema for four entities and returns a store builder already set up with it.
 * builder() asks getModel() for the serialized model, then registers each entity's EntityInfo
 * singleton so the store can map classes to that model. getModel() first sets the highest entity,
 * index and relation ids. It then runs one buildEntity method per entity, and each method lists
 * properties by name, type code, id with a paired 64-bit value, flags and an optional index id.
 * These ids must match the ids read by the matching EntityInfo and cursor classes, such as
 * QuestDB_ and QuestDBCursor.
 */
package com.caltelin.tabgame.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * Returns a new builder on each call; the caller adds any further settings and builds the
     * store. The four registrations mirror the four buildEntity calls in getModel(), so an entity
     * added to one must also be added to the other.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Group_.__INSTANCE);
        builder.entity(QuestDB_.__INSTANCE);
        builder.entity(GroupAction_.__INSTANCE);
        builder.entity(WaypointDB_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Each last*Id call repeats the highest id and its paired value declared below. Entity id
        // 5 with this value is GroupAction, and index id 9 with 169996258904679063L is the
        // groupDBId index of WaypointDB, so any higher id declared below would break that match.
        modelBuilder.lastEntityId(5, 7236606865774675972L);
        modelBuilder.lastIndexId(9, 169996258904679063L);
        modelBuilder.lastRelationId(1, 7846988869150155902L);
        buildEntityGroup(modelBuilder);
        buildEntityQuestDB(modelBuilder);
        buildEntityGroupAction(modelBuilder);
        buildEntityWaypointDB(modelBuilder);
        // build() serializes everything gathered above into the byte array that the
        // BoxStoreBuilder constructor consumes, so every buildEntity call must come before it.
        return modelBuilder.build();
    }

    private static void buildEntityGroup(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Group");
        // lastPropertyId repeats the id and value of the highest property declared below
        // (isActive, id 5). Every entity here follows the same pattern: QuestDB uses 21 for
        // taskSound, GroupAction 12 for solutions and WaypointDB 52 for descriptionSound.
        entityBuilder.id(4, 6293955031966231140L).lastPropertyId(5, 8571944489914788678L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6812517801805450017L).flags(1);
        // groupId is the only indexed property of Group. Index ids are shared across the whole
        // model (Group uses 4, QuestDB 3, GroupAction 5 and 8, WaypointDB 7, 9 and 1), so a new
        // index needs a number not already taken.
        entityBuilder.property("groupId", 6).id(2, 5135609206911153628L).flags(44)
                .indexId(4, 962706352897871653L);
        entityBuilder.property("groupName", 9).id(3, 4891116939469716052L);
        entityBuilder.property("fallbackGroup", 5).id(4, 6377271424563853459L).flags(4);
        entityBuilder.property("isActive", 1).id(5, 8571944489914788678L).flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityQuestDB(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("QuestDB");
        entityBuilder.id(2, 2919078915978131739L).lastPropertyId(21, 4295258218060612025L);
        entityBuilder.flags(1);
        // Model property ids need not follow declaration order: here id is 19 while questId is 1.
        // QuestDB_ passes these same numbers as the third Property constructor argument, and
        // QuestDBCursor reads them back as its __ID_ constants.
        entityBuilder.property("id", 6).id(19, 2910926632683534545L).flags(1);
        entityBuilder.property("questId", 6).id(1, 8260726894877651526L).flags(12)
                .indexId(3, 7881789028650464321L);
        entityBuilder.property("name", 9).id(2, 7044080097825996353L);
        entityBuilder.property("description", 9).id(3, 2272221177960908696L);
        entityBuilder.property("task", 9).id(4, 8468415323433724119L);
        entityBuilder.property("lsgType", 5).id(5, 5364750552663349206L).flags(2);
        entityBuilder.property("isVotable", 1).id(6, 3431346859089382204L).flags(2);
        entityBuilder.property("maxVotes", 5).id(7, 6695318127280507518L).flags(4);
        entityBuilder.property("exactVotes", 1).id(8, 7904955722695375489L).flags(4);
        entityBuilder.property("votingType", 5).id(9, 1483340346958968321L).flags(2);
        entityBuilder.property("solutions", 9).id(10, 3658186925794685774L);
        entityBuilder.property("solutionsCorrect", 9).id(11, 2204293468877717214L);
        entityBuilder.property("userInput", 9).id(17, 3185366403926582422L);
        entityBuilder.property("userInputJson", 9).id(18, 8070304026723003072L);
        entityBuilder.property("descriptionPictures", 9).id(12, 1302415926594241320L);
        entityBuilder.property("descriptionSound", 9).id(20, 1161341966737633890L);
        entityBuilder.property("taskPictures", 9).id(13, 3268570571396203654L);
        entityBuilder.property("taskSound", 9).id(21, 4295258218060612025L);
        entityBuilder.property("afterAnswerRight", 9).id(14, 6238977448066397024L);
        entityBuilder.property("afterAnswerWrong", 9).id(15, 1175310056792045881L);
        entityBuilder.property("arSolutionId", 9).id(16, 5410016424852669924L);
        entityBuilder.entityDone();
    }

    private static void buildEntityGroupAction(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("GroupAction");
        entityBuilder.id(5, 7236606865774675972L).lastPropertyId(12, 8235744801152972353L);
        entityBuilder.flags(1);
        // GroupAction property ids skip 5 and 9 and are not renumbered, so the ids below must stay
        // exactly as written.
        entityBuilder.property("id", 6).id(1, 7779361348193915629L).flags(1);
        entityBuilder.property("actionId", 5).id(2, 8826224643289070682L).flags(12)
                .indexId(5, 4000328465311408925L);
        entityBuilder.property("trigger", 5).id(3, 5976678855960407185L).flags(2);
        entityBuilder.property("groupId", 5).id(4, 617592245157432641L).flags(4);
        entityBuilder.property("setGroupActivityTo", 1).id(11, 4466804472199766430L).flags(4);
        entityBuilder.property("time", 6).id(6, 7884208632393428712L).flags(4);
        entityBuilder.property("points", 5).id(7, 4658819262817139521L).flags(4);
        entityBuilder.property("waypointId", 5).id(8, 1736176478063154110L).flags(4);
        entityBuilder.property("solutions", 9).id(12, 8235744801152972353L);
        // Relation property: besides its name and type code, it names the target entity Group and
        // a second name, groupDB. Like the relation properties of WaypointDB, it carries its own
        // index id, 8 here.
        entityBuilder.property("groupDBId", "Group", "groupDB", 11).id(10, 5015369623280818853L)
                .flags(1548).indexId(8, 5048342670813568274L);
        entityBuilder.entityDone();

    }

    private static void buildEntityWaypointDB(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WaypointDB");
        // Property ids here are sparse, running from 2 up to 52, and lastPropertyId names the
        // highest of them.
        entityBuilder.id(3, 8855373667909637976L).lastPropertyId(52, 6941700946834759465L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(47, 5276853551850643201L).flags(1);
        entityBuilder.property("waypointId", 5).id(2, 590290941441135433L).flags(44)
                .indexId(7, 767869408835632543L);
        entityBuilder.property("groupId", 6).id(41, 8846191075386013018L).flags(4);
        entityBuilder.property("stationNummer", 5).id(3, 3960926866196670510L).flags(4);
        entityBuilder.property("coinNr", 9).id(4, 2818923536634575003L);
        entityBuilder.property("coin", 9).id(5, 5006024239393729715L);
        entityBuilder.property("dosenType", 5).id(6, 6515837848035660660L).flags(4);
        entityBuilder.property("status", 5).id(7, 3237303322200960902L).flags(2);
        entityBuilder.property("isMulti", 1).id(42, 4655373066020367774L).flags(4);
        entityBuilder.property("isMuss", 1).id(43, 7535736626742730245L).flags(4);
        entityBuilder.property("title", 9).id(10, 1260212381287783135L);
        entityBuilder.property("text", 9).id(11, 8559826926420901232L);
        entityBuilder.property("afterAnswer", 9).id(51, 8420420264891839097L);
        entityBuilder.property("number", 5).id(12, 4636256801205224235L).flags(4);
        entityBuilder.property("subNumber", 5).id(13, 4092804906678231416L).flags(4);
        entityBuilder.property("nextAvailable", 5).id(14, 1864904700863048113L).flags(4);
        entityBuilder.property("points", 5).id(15, 4924930875840442551L).flags(4);
        entityBuilder.property("checkInType", 5).id(16, 8667090282432891327L).flags(2);
        entityBuilder.property("password", 9).id(17, 894305027302402221L);
        entityBuilder.property("indoorFloorId", 5).id(18, 9149972088047974548L).flags(2);
        entityBuilder.property("isHidden", 1).id(44, 1760038466958097361L).flags(4);
        entityBuilder.property("tries", 5).id(21, 6627877771086309071L).flags(4);
        entityBuilder.property("answerTimeLimit", 5).id(22, 6628280249487526978L).flags(4);
        entityBuilder.property("checkInDate", 9).id(37, 5299113277418669793L);
        entityBuilder.property("checkOutDate", 9).id(38, 8083727851471756299L);
        entityBuilder.property("isQrCheckInDone", 1).id(45, 5160844901835130756L).flags(4);
        entityBuilder.property("arRemoteId", 9).id(25, 1312922877471241291L);
        entityBuilder.property("bilder", 9).id(26, 4076133005864145654L);
        entityBuilder.property("descriptionSound", 9).id(52, 6941700946834759465L);
        entityBuilder.property("lat", 9).id(27, 4486680936747205521L);
        entityBuilder.property("lon", 9).id(28, 2829013214400051253L);
        entityBuilder.property("mapLat", 8).id(49, 7536711623583318755L).flags(4);
        entityBuilder.property("mapLon", 8).id(50, 8786293052091290983L).flags(4);
        entityBuilder.property("range", 5).id(32, 7322103917433649401L).flags(4);
        entityBuilder.property("ibeacons", 9).id(33, 1854174623044338969L);
        entityBuilder.property("questId", 6).id(35, 2337166500027224339L).flags(4);
        entityBuilder.property("isInGame", 1).id(40, 6845934782209376831L).flags(4);
        // WaypointDB holds two relations, this one to Group and the next to QuestDB. Each target
        // is named only by a string, so renaming an entity in its buildEntity method means
        // changing these strings too.
        entityBuilder.property("groupDBId", "Group", "groupDB", 11).id(48, 8187252074665058953L)
                .flags(1548).indexId(9, 169996258904679063L);
        entityBuilder.property("questDBId", "QuestDB", "questDB", 11).id(36, 3550511462503704464L)
                .flags(1548).indexId(1, 3460500963836688778L);
        entityBuilder.entityDone();

    }


}
