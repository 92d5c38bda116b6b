/*
 * Shows one operator chat room, read from a local SQLite database, in a list and sends typed
 * messages over the shared web socket connection. The database is opened in onResume and queried
 * for the current event id and operator chat token; the resulting cursor backs a new ChatAdapter.
 * onPause closes the cursor, the database and the adapter's cursor. The helper itself is closed in
 * onStop. Incoming "opcall" messages are acknowledged by sending each entry's checksum back before
 * the list is requeried; "chat" messages only trigger the requery.
 */
package com.caltelin.tabgame;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvario.websocket.model.SocketMessage;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.listadapter.ChatAdapter;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorCall extends AbstractChatActivity {

    /**
     * Tag used for every Log.e call in this class.
     */
    private static final String LOG_TAG = OperatorCall.class.getSimpleName();
    private ChatAdapter adapter;
    private ListView listView;
    private ChatDBHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Cursor currently shown; it is closed and replaced on every refresh and set to null in
     * onPause.
     */
    private Cursor data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRootId(R.id.root_layout);
        setContentView(R.layout.operatorcall);
        // The helper is created once per activity instance, while the database itself is opened
        // anew on each resume.
        dbHelper = new ChatDBHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before getData, which queries through this handle.
        db = dbHelper.getReadableDatabase();
        data = getData();
        startManagingCursor(data);
        adapter = new ChatAdapter(this, data);
        ll_send_bottom = (LinearLayout) findViewById(R.id.opcall_send_bottom);

        listView = (ListView) findViewById(R.id.opcall_messages_lv);
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
            // Jumps to the newest entry; the count check avoids selecting index -1 on an empty
            // room.
            if (adapter.getCount() > 0) {
                listView.setSelection(adapter.getCount() - 1);
            }
        }

        findViewById(R.id.opcall_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message_edit != null) {
                    String message = message_edit.getText().toString().trim();
                    Util.singleButtonVibration(v.getContext());
                    // Whitespace-only input is not sent, but the field is still cleared below.
                    if (!message.equals("")) {
                        SocketMessage socketMessage = new SocketMessage(message);
                        WebSocketMaster.getInstance().sendOPMessageText(socketMessage);
                        // Requeries the database after handing the message to the socket.
                        refreshListView();
                    }
                    message_edit.setText("");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cursor first, then the database it reads from, so no open cursor outlives its database.
        if (data != null) {
            stopManagingCursor(data);
            data.close();
            data = null;
        }
        if (db != null) {
            db.close();
            db = null;
        }
        if (adapter != null) {
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
            adapter = null;
        }
        if (listView != null) {
            unbindDrawables(listView);
        }
        resetAllOpcallNotifications();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dbHelper.close();
    }

    @Override
    protected void doTimerTask() {
        // do nothing
    }

    @Override
    protected void handleMissedOpcalls(final ArrayList<String> opCallQueue, final ArrayList<String> missedOpcallArray) {
        // Each missed op call is acknowledged by echoing its checksum, just as live ones are in
        // notifyServer.
        if (missedOpcallArray != null) {
            for (String checksum: missedOpcallArray) {
                WebSocketMaster.getInstance().sendOPMessageReceived(checksum);
            }
        }
    }

    @Override
    public void onTextMessage(JSONObject jsonObject) {
        try {
            // A missing "type" or "message" key throws JSONException, which is logged below, and
            // the list is then not refreshed.
            final String type = jsonObject.getString("type");
            if (type.equalsIgnoreCase("opcall")) {
                final JSONArray array = jsonObject.getJSONArray("message");
                // Acknowledgements go out before the list is requeried.
                notifyServer(array);
                refreshListView();
            } else if (type.equalsIgnoreCase("chat")) {
                refreshListView();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    protected void notifyServer(final JSONArray array) {
        try {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                // A missing checksum throws JSONException, which ends the loop, so later entries
                // in the array are not acknowledged.
                String checksum = jsonObject.getString("checksum");
                WebSocketMaster.getInstance().sendOPMessageReceived(checksum);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    protected void refreshListView() {
        // Cursor, adapter and ListView changes are posted to the UI thread, as Android requires
        // for view updates.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    stopManagingCursor(data);
                    data.close();
                }
                // After onPause the database is null, so a refresh then only closes the old cursor
                // and leaves the list untouched.
                if (db != null && db.isOpen()) {
                    data = getData();
                    if (data != null) {
                        startManagingCursor(data);
                        adapter = new ChatAdapter(OperatorCall.this, data);
                        if (listView != null) {
                            listView.setAdapter(adapter);
                            listView.setSelection(adapter.getCount() - 1);
                        }
                    }
                }
            }
        });
    }

    @Override
    void invalidateKeyboardView() {
        if (listView != null && adapter != null) {
            if (adapter.getCount() > 0) {
                listView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    protected Cursor getData() {
        // The stored event id is a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        Integer eventId = Integer.parseInt(EventPreference.getInstance().getEventResponse(this).getEventId());
        return dbHelper.getEntriesForChatroom(db, eventId, SettingsPreference.getOperatorChatToken());
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.activity_title_opcall);
    }

    @Override
    public int getVisibilityOfFooterForDefaultBranding() {
        // The default-branding footer is always hidden on this screen.
        return View.GONE;
    }
}
