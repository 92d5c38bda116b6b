/*
 * Describes the OfflineRequestObject entity to ObjectBox: its names, entity id, Property handles,
 * and the cursor factory and id getter the store uses. All the data is held in static fields, and
 * the interface methods return them. Initialisation order matters. The factory and id getter come
 * first, then __INSTANCE, then the properties that reference it, then the array that lists them. A
 * property read before __INSTANCE was set would hold a null entity.
 */
package com.dorvario.client.queue;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.HashMap;

public final class OfflineRequestObject_ implements EntityInfo<OfflineRequestObject> {

  public static final String __DB_NAME = "OfflineRequestObject";

  /**
   * Must equal the entity id 2 given to the model in MyObjectBox.
   */
  public static final int __ENTITY_ID = 2;

  public static final String __ENTITY_NAME = "OfflineRequestObject";

  public static final Class<OfflineRequestObject> __ENTITY_CLASS = OfflineRequestObject.class;

  public static final CursorFactory<OfflineRequestObject> __CURSOR_FACTORY = new OfflineRequestObjectCursor.Factory();

  /**
   * Shared with OfflineRequestObjectCursor, whose getId calls it.
   */
  static final OfflineRequestObjectIdGetter __ID_GETTER = new OfflineRequestObjectIdGetter();

  public static final OfflineRequestObject_ __INSTANCE = new OfflineRequestObject_();

  // Properties come after __INSTANCE, which they reference, and before __ALL_PROPERTIES, which lists them
  public static final Property<OfflineRequestObject> id =
      new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
  /**
   * The second argument runs from 0 to 9, matching each property's position in __ALL_PROPERTIES.
   * The third is the property id also used in MyObjectBox, here 9. The map is stored as a string
   * through ObjectBoxOfflineObjectConverter, and the last argument names the entity-side HashMap
   * type.
   */
  public static final Property<OfflineRequestObject> parameters =
      new Property<>(__INSTANCE, 1, 9, String.class, "parameters", false, "parameters",
          ObjectBoxOfflineObjectConverter.class, java.util.HashMap.class);
  public static final Property<OfflineRequestObject> requestTag =
      new Property<>(__INSTANCE, 2, 13, String.class, "requestTag");
  public static final Property<OfflineRequestObject> pathOfFileToUpload =
      new Property<>(__INSTANCE, 3, 14, String.class, "pathOfFileToUpload");
  public static final Property<OfflineRequestObject> requestName =
      new Property<>(__INSTANCE, 4, 2, String.class, "requestName");
  public static final Property<OfflineRequestObject> url =
      new Property<>(__INSTANCE, 5, 3, String.class, "url");
  public static final Property<OfflineRequestObject> needsAuthentication =
      new Property<>(__INSTANCE, 6, 4, boolean.class, "needsAuthentication");
  public static final Property<OfflineRequestObject> lazySending =
      new Property<>(__INSTANCE, 7, 5, boolean.class, "lazySending");
  public static final Property<OfflineRequestObject> showOfflineMessage =
      new Property<>(__INSTANCE, 8, 11, boolean.class, "showOfflineMessage");
  public static final Property<OfflineRequestObject> loadingMessage =
      new Property<>(__INSTANCE, 9, 8, int.class, "loadingMessage");

  /**
   * The order must follow the 0 to 9 position that each Property above was given.
   */
  @SuppressWarnings("unchecked")
  public static final Property<OfflineRequestObject>[] __ALL_PROPERTIES = new Property[]{
      id,
      parameters,
      requestTag,
      pathOfFileToUpload,
      requestName,
      url,
      needsAuthentication,
      lazySending,
      showOfflineMessage,
      loadingMessage
  };

  /**
   * The same handle as id, which also comes first in __ALL_PROPERTIES.
   */
  public static final Property<OfflineRequestObject> __ID_PROPERTY = id;

  @Override
  public Class<OfflineRequestObject> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public Property<OfflineRequestObject>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<OfflineRequestObject> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<OfflineRequestObject> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<OfflineRequestObject> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  /**
   * Reads the id straight from the entity's getter, so after a put has called setId, this returns
   * the assigned id.
   */
  static final class OfflineRequestObjectIdGetter implements IdGetter<OfflineRequestObject> {
    @Override
    public long getId(OfflineRequestObject object) {
      return object.getId();
    }
  }
}
