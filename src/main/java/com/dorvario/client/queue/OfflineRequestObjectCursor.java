/*
 * Writes OfflineRequestObject entities into ObjectBox through native collect calls, using the
 * property ids taken from OfflineRequestObject_. put() splits one entity over two calls. The first
 * is flagged as the first part and carries the converted parameter map and three strings. The
 * second is flagged as complete and carries the url, the int and the three booleans with the
 * entity's current id, and it returns the id the store kept. The nested Factory lets the store
 * build this cursor from a transaction and a native cursor handle.
 */
package com.dorvario.client.queue;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.HashMap;

public final class OfflineRequestObjectCursor extends Cursor<OfflineRequestObject> {
  /**
   * Each cursor holds its own converter, which turns the parameters map into the string form
   * declared for that property.
   */
  private final ObjectBoxOfflineObjectConverter parametersConverter = new ObjectBoxOfflineObjectConverter();
  private static final OfflineRequestObject_.OfflineRequestObjectIdGetter ID_GETTER = OfflineRequestObject_.__ID_GETTER;

  private static final int __ID_parameters = OfflineRequestObject_.parameters.id;
  private static final int __ID_requestTag = OfflineRequestObject_.requestTag.id;
  private static final int __ID_pathOfFileToUpload = OfflineRequestObject_.pathOfFileToUpload.id;
  private static final int __ID_requestName = OfflineRequestObject_.requestName.id;
  private static final int __ID_url = OfflineRequestObject_.url.id;
  private static final int __ID_needsAuthentication = OfflineRequestObject_.needsAuthentication.id;
  private static final int __ID_lazySending = OfflineRequestObject_.lazySending.id;
  private static final int __ID_showOfflineMessage = OfflineRequestObject_.showOfflineMessage.id;
  private static final int __ID_loadingMessage = OfflineRequestObject_.loadingMessage.id;

  public OfflineRequestObjectCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, OfflineRequestObject_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(OfflineRequestObject entity) {
    // Goes through the shared id getter, which reads the entity's own getId().
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(OfflineRequestObject entity) {
    java.util.HashMap<String, String> parameters = entity.getParameters();
    // A null value gets property id 0, and the collect call below pairs that 0 with a null, so
    // that slot carries no property.
    int __id9 = parameters != null ? __ID_parameters : 0;
    String requestTag = entity.getRequestTag();
    int __id13 = requestTag != null ? __ID_requestTag : 0;
    String pathOfFileToUpload = entity.getPathOfFileToUpload();
    int __id14 = pathOfFileToUpload != null ? __ID_pathOfFileToUpload : 0;
    String requestName = entity.getRequestName();
    int __id2 = requestName != null ? __ID_requestName : 0;

    collect400000(cursor, 0, Cursor.PUT_FLAG_FIRST,
        __id9, __id9 != 0 ? parametersConverter.convertToDatabaseValue(parameters) : null,
        __id13, __id13 != 0 ? requestTag : null,
        __id14, __id14 != 0 ? pathOfFileToUpload : null,
        __id2, __id2 != 0 ? requestName : null);

    String url = entity.getUrl();
    int __id3 = url != null ? __ID_url : 0;

    // The int and booleans are always sent, with false written as 0, because primitives cannot be
    // null. Pairs of 0 fill the unused slots.
    long __assignedId = collect313311(cursor, entity.getId(), Cursor.PUT_FLAG_COMPLETE,
        __id3, __id3 != 0 ? url : null,
        0, null,
        0, null,
        0, null,
        __ID_loadingMessage, entity.getLoadingMessage(),
        __ID_needsAuthentication, entity.getNeedsAuthentication() ? 1 : 0,
        __ID_lazySending, entity.getLazySending() ? 1 : 0,
        __ID_showOfflineMessage, entity.getShowOfflineMessage() ? 1 : 0,
        0, 0,
        0, 0,
        0, 0,
        0, 0);

    // Writing the assigned id back means a later put of the same object carries that id instead of
    // the one it started with.
    entity.setId(__assignedId);
    return __assignedId;
  }

  static final class Factory implements io.objectbox.internal.CursorFactory<OfflineRequestObject> {
    @Override
    public Cursor<OfflineRequestObject> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new OfflineRequestObjectCursor(tx, cursor, boxStore);
    }
  }
}
