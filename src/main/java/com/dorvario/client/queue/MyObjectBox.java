/*
 * Builds the ObjectBox store model for the single OfflineRequestObject entity and returns a store
 * builder with that entity registered. builder() first gets the serialised model from getModel(),
 * which records the last used entity, index and relation ids and then describes each property of
 * the entity. It then attaches the OfflineRequestObject_ info instance so the store can map Java
 * objects to that model.
 */
package com.dorvario.client.queue;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

  public static BoxStoreBuilder builder() {
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(OfflineRequestObject_.__INSTANCE);
    return builder;
  }

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    modelBuilder.lastEntityId(2, 5408925443547893745L);
    modelBuilder.lastIndexId(0, 0L);
    modelBuilder.lastRelationId(0, 0L);

    buildEntityOfflineRequestObject(modelBuilder);
    return modelBuilder.build();
  }

  private static void buildEntityOfflineRequestObject(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OfflineRequestObject");
    // The last property id, 14, equals the highest property id declared below, the one for
    // pathOfFileToUpload, and carries the same uid.
    entityBuilder.id(2, 5408925443547893745L).lastPropertyId(14, 9053338795180337177L);
    entityBuilder.flags(1);
    // Each property id here must equal the one passed to the matching Property in
    // OfflineRequestObject_; parameters, for example, uses 9 in both places.
    entityBuilder.property("id", 6).id(1, 1766701783224435685L).flags(1);

    entityBuilder.property("parameters", 9).id(9, 3375356773060014748L);

    entityBuilder.property("requestTag", 9).id(13, 7686782208809353260L);

    entityBuilder.property("pathOfFileToUpload", 9).id(14, 9053338795180337177L);

    entityBuilder.property("requestName", 9).id(2, 7874654890316457771L);

    entityBuilder.property("url", 9).id(3, 6978718346319505340L);

    entityBuilder.property("needsAuthentication", 1).id(4, 5713240878524790666L).flags(4);

    entityBuilder.property("lazySending", 1).id(5, 7905086249352193180L).flags(4);

    entityBuilder.property("showOfflineMessage", 1).id(11, 236735231039836012L).flags(4);

    entityBuilder.property("loadingMessage", 5).id(8, 7775618216392557036L).flags(4);

    entityBuilder.entityDone();
  }
}
