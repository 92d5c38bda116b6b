/*
 * Stores chat messages and operator calls in a single SQLite table inside the "tabgame" database
 * file and serves them as raw cursors or delete results. Read queries other than the message-token
 * and op-call lookups go through getCursorForEvent, which filters on the event id and appends a
 * caller-built selection string. Callers own the returned cursors and must close them. Unread
 * state is kept in integer flag columns, and server time tells synced rows from unsynced ones.
 */
package com.caltelin.tabgame.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database helper for handling sqlite storage
 */
public class ChatDBHelper extends SQLiteOpenHelper {
    /**
     * Suffix joined to base_db_name by getDBName(), giving the table name
     * "tabgame_operator_calls"; the database file itself is named by base_db_name alone (see the
     * constructor).
     */
    private static final String db_name = "_operator_calls";
    private static String base_db_name = "tabgame";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops the table and every
     * stored row.
     */
    private static final int DB_VERSION = 11;

    private static final String LOG_TAG = ChatDBHelper.class.getSimpleName();

    public static String COLUMN_ID = "_id";
    public static String COLUMN_FROM = "sender";
    public static String COLUMN_EVENT_ID = "event";
    public static String COLUMN_MESSAGE = "message";
    public static String COLUMN_MESSAGETOKEN = "messagetoken";
    public static String COLUMN_CHATTOKEN = "chattoken";
    public static String COLUMN_SEEN = "seen";
    public static String COLUMN_IS_OPCALL = "isopcall";
    public static String COLUMN_SEEN_AS_OPCALL = "seenasopcall";
    public static String COLUMN_TIME = "time";
    public static String COLUMN_CHECKSUM = "checksum";
    public static String COLUMN_TIME_SERVER = "timeserver";

    public static String getDBName() {
        return base_db_name + db_name;
    }

    /**
     * Opens its own helper, reads the newest row of the chat room and returns its server time;
     * returns 1 when the room has no rows or the query throws an SQLException.
     */
    public static long getLastMessageTime(Context context, Integer event_id, String chatroom_token) {
        ChatDBHelper chatDB = new ChatDBHelper(context);
        long last_time = 1;
        // The ORDER BY clause rides on the selection because getCursorForEvent only appends text
        // after its WHERE clause; rows are sorted by local time, newest first, and the first row's
        // server time is read.
        String selection = " AND " + ChatDBHelper.COLUMN_CHATTOKEN + " LIKE ? ORDER BY " + ChatDBHelper.COLUMN_TIME + " DESC;";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = chatDB.getReadableDatabase();
            cursor = chatDB.getCursorForEvent(db, event_id, selection, new String[]{String.valueOf(chatroom_token)});
            if(cursor.moveToFirst()) {
                last_time = cursor.getLong(cursor.getColumnIndex(ChatDBHelper.COLUMN_TIME_SERVER));
            }
        } catch (SQLException exc) {
            Log.e(LOG_TAG, "Error while trying to get notification from database", exc);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                chatDB.close();
            }
        }
        return last_time;
    }

    public ChatDBHelper(Context context) {
        // The file name is base_db_name alone; the table inside it is named by getDBName().
        super(context, base_db_name + "", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateStatement());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(getDropStatement());
        onCreate(db);
    }

    protected String getDropStatement() {
        return "DROP TABLE IF EXISTS " + getDBName();
    }

    protected String getCreateStatement() {
        // Flag columns (seen, isopcall, seenasopcall) hold INTEGER 0/1 as the unread queries
        // compare them; sender defaults to -1 when an insert omits it, a value
        // getUnreadChatMessages filters out.
        return "CREATE  TABLE "
                + getDBName()
                + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT, "
                + COLUMN_FROM + " INTEGER DEFAULT -1, "
                + COLUMN_MESSAGE + " TEXT, "
                + COLUMN_MESSAGETOKEN + " TEXT, "
                + COLUMN_EVENT_ID + " INTEGER, "
                + COLUMN_CHATTOKEN + " TEXT,"
                + COLUMN_SEEN + " INTEGER,"
                + COLUMN_IS_OPCALL + " INTEGER, "
                + COLUMN_SEEN_AS_OPCALL + " INTEGER, "
                + COLUMN_TIME + " INTEGER, "
                + COLUMN_TIME_SERVER + " INTEGER, "
                + COLUMN_CHECKSUM + " TEXT"
                + ")";
    }

    /**
     * Looks up rows by exact message token; the caller must close the returned cursor.
     */
    public Cursor getEntryWithMessageToken(SQLiteDatabase db, String message_token) {
        SQLiteDatabase sqlDB = this.getReadableDatabase();
        Cursor cursor = sqlDB.rawQuery("SELECT * FROM " + getDBName() + " WHERE " + COLUMN_MESSAGETOKEN + " = ?", new String[]{String.valueOf(message_token)});
        return cursor;
    }

    public Cursor getUnreadChatMessages(SQLiteDatabase db, Integer event_id) {
        // Unread regular chat lines: not seen, not an operator call, and sender not -1 (the column
        // default).
        String selection = " AND " + COLUMN_SEEN + " = 0 AND " + COLUMN_IS_OPCALL + " = 0 AND " + COLUMN_FROM + " != -1 ";
        return getCursorForEvent(db, event_id, selection);
    }

    /**
     * Matches server time and message text together; both values are bound as strings.
     */
    public Cursor getOpCallWithServerTimeAndMessage(SQLiteDatabase db, String msg, String app_time) {
        SQLiteDatabase sqlDB = this.getReadableDatabase();
        String query = "SELECT * FROM " + getDBName() + " WHERE " + COLUMN_TIME_SERVER + " = ? AND " + COLUMN_MESSAGE + " = ?";
        String[] select_args = new String[]{app_time, msg};
        Cursor cursor = sqlDB.rawQuery(query, select_args);
        return cursor;
    }

    /**
     * Operator calls keep two separate seen flags: seenasopcall for the operator-call view here,
     * seen for the chat list in getUnreadOpCallsAsChatMessage, so one can be cleared without the
     * other.
     */
    public Cursor getUnreadOpCalls(SQLiteDatabase db, Integer event_id) {
        String selection = " AND " + COLUMN_SEEN_AS_OPCALL + " = 0 AND " + COLUMN_IS_OPCALL + " = 1 ";
        return getCursorForEvent(db, event_id, selection);
    }

    public Cursor getUnreadOpCallsAsChatMessage(SQLiteDatabase db, Integer event_id) {
        String selection = " AND " + COLUMN_SEEN + " = 0 AND " + COLUMN_IS_OPCALL + " = 1 ";
        return getCursorForEvent(db, event_id, selection);
    }

    public boolean deleteEntryById(SQLiteDatabase db, long id) {
        // Returns true only when at least one row was removed, false when the id is absent.
        return db.delete(getDBName(), COLUMN_ID + " = " + id, null) > 0;
    }

    /**
     * Removes the event's rows whose server time is at or below the threshold or was never set;
     * with threshold 5000, rows at 4000, 5000 and null go, while a row at 6000 stays.
     */
    public boolean deleteChatMessages(SQLiteDatabase db, Integer event_id, long time_threshold) {
        return db.delete(getDBName(), COLUMN_EVENT_ID + " = " + event_id + " AND (" + COLUMN_TIME_SERVER + " <= " + time_threshold + " OR " + COLUMN_TIME_SERVER + " is null)", null) > 0;
    }

    public boolean deleteChatMessagesByChatToken(SQLiteDatabase db, Integer event_id, String chat_token) {
        // SQLite's LIKE compares ASCII letters case-insensitively, and any % or _ in the bound
        // token acts as a wildcard.
        return db.delete(getDBName(), COLUMN_EVENT_ID + " = " + event_id + " AND " + COLUMN_CHATTOKEN + " LIKE ?", new String[]{String.valueOf(chat_token)}) > 0;
    }

    public boolean deleteChatMessagesByEvent(SQLiteDatabase db, Integer event_id) {
        return db.delete(getDBName(), COLUMN_EVENT_ID + " = " + event_id, null) > 0;
    }

    public Cursor getEntriesForEvent(SQLiteDatabase db, Integer event_id) {
        return getCursorForEvent(db, event_id, "");
    }

    public Cursor getEntriesForChatroom(SQLiteDatabase db, Integer event_id, String chatroom_token) {
        String selection = " AND " + COLUMN_CHATTOKEN + " LIKE ?";
        return getCursorForEvent(db, event_id, selection, new String[]{String.valueOf(chatroom_token)});
    }

    /**
     * Rows whose server time is null or 0, the state this query takes to mean not yet sent.
     */
    public Cursor getUnsentMessages(SQLiteDatabase db, Integer event_id) {
        String selection =  " AND (" +
                COLUMN_TIME_SERVER + " IS NULL OR " +
                COLUMN_TIME_SERVER + " = 0)";
        return getCursorForEvent(db, event_id, selection);
    }

    private Cursor getCursorForEvent(SQLiteDatabase db, Integer event_id, String selection) {
        return getCursorForEvent(db, event_id, selection, null);
    }

    /**
     * Builds WHERE event = id followed by the raw selection, so each selection must start with AND
     * or another clause such as ORDER BY. A null event_id renders as = null, which matches no
     * rows.
     */
    private Cursor getCursorForEvent(SQLiteDatabase db, Integer event_id, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = this.getReadableDatabase();
        Cursor cursor = sqlDB.rawQuery("SELECT * FROM " + getDBName() + " WHERE " + COLUMN_EVENT_ID + " = " + event_id + selection, selectionArgs);
        return cursor;
    }
}
