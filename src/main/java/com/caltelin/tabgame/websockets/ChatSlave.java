/*
 * Keeps a chat websocket connection in step with the server for one logged-in event. Incoming JSON
 * messages are routed by their "type" field. They fill shared static team, position and chat-room
 * maps, or are written to the local chat SQLite database, and every registered listener sees the
 * message afterwards. Outgoing requests are built by the *AsValidJSON helpers on top of the
 * inherited general request data, then either sent at once with sendPlainText or queued with
 * addMessageToQueueIfNotDouble. The login and open callbacks decide when the online status, unsent
 * messages, the own team and the chat history are requested.
 */
package com.caltelin.tabgame.websockets;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.dorvario.connectivity.Connectivity;
import com.dorvario.websocket.AbstractWebSocketSlave;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;
import com.dorvario.websocket.model.WebSocketChatroom;
import com.dorvario.websocket.model.WebSocketTeam;
import com.caltelin.tabgame.Chat;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.model.TeamPosition;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one socket connection, but keeps team, position and chat-room state in static maps, so
 * that state outlives any single instance and any restarted ChatClient.
 */
public class ChatSlave extends AbstractWebSocketSlave {

    private static final String LOG_TAG = ChatSlave.class.getSimpleName();
    /**
     * Values of the "type" field; onTextMessage compares them without regard to case.
     */
    public static final String TYPE_TEAM = "team";
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_POSITION = "position";
    public static final String TYPE_OPCALL = "opcall";
    public static final String TYPE_CHAT_CREATE = "chat_create";
    public static final String TYPE_CHAT_UPDATE = "chat_update";
    public static final String TYPE_CHAT_DELETE = "chat_delete";

    /**
     * Top-level request and response keys; the payload of every request sits under KEY_MESSAGE.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TIME = "time";

    /**
     * Keys inside the message payload of outgoing and incoming chat, team and operator-call
     * requests.
     */
    public static final String KEY_TEAM_IDS = "team_ids";
    public static final String KEY_JUSTME = "just_me";
    public static final String KEY_INFO = "info";
    public static final String KEY_CHATNAME = "chatname";
    public static final String KEY_CHATTOKEN = "chattoken";
    public static final String KEY_CHATMEMBER = "chatmember";
    public static final String KEY_CHATONLINE = "chatonline";
    public static final String KEY_ONLINE = "online";
    public static final String KEY_INCLUDE_OPCALLS = "include_opcalls";

    /**
     * Operator calls carry an MD5 checksum of their text, and isTransmittedCorrectly compares
     * against it.
     */
    public static final String KEY_CHECKSUM = "checksum";

    public static final String KEY_MESSAGETOKEN = "messagetoken";
    /**
     * Error responses also carry a "key" and a "data" object; checkErrorMessage only acts on
     * KEY_ERROR_CHAT_ROOM_EXISTS.
     */
    private static final String TYPE_ERROR = "error";
    public static final String KEY_ERROR_CHAT_ROOM_EXISTS = "chat_room_exists";
    public static final String KEY_FROM = "from";
    public static final String KEY_SEEN = "seen";
    public static final String KEY_TEXT = "text";

    /**
     * Position payload keys, used when sending and when reading the position broadcasts.
     */
    private static final String TYPE_TEAM_MY = "my_team";
    private static final String KEY_LONGITUDE = "lng";
    private static final String KEY_ISFASTCONN = "isfastconn";
    private static final String KEY_ALTITUDE = "alt";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_LATITUDE = "lat";
    private static final String KEY_BAT = "bat";

    /**
     * Team id used for operator calls, for the operator chat room and for status messages written
     * locally.
     */
    private static final int OPERATOR_ID = 0;
    /**
     * Team id to team record, filled from "team" and "online" messages and used to show team names
     * when members join or leave a room.
     */
    public static ConcurrentHashMap<Integer, WebSocketTeam> teamname_mapping = new ConcurrentHashMap<>();
    /**
     * Chat token to chat room for every normal room; the operator room is kept in
     * SettingsPreference instead and never enters this map.
     */
    public static ConcurrentHashMap<String, WebSocketChatroom> teamchat_mapping = new ConcurrentHashMap<>();
    /**
     * Team id to the latest reported position; a newer entry for the same team replaces the old
     * one.
     */
    public static ConcurrentHashMap<Integer, TeamPosition> teamposition_mapping = new ConcurrentHashMap<>();

    /**
     * Last online state seen for each chat token; chatStatusUpdate checks it first, before
     * teamchat_mapping.
     */
    private static ConcurrentHashMap<String, Boolean> teamchat_state_mapping = new ConcurrentHashMap<>();
    /**
     * Own team, starting with id 0 until a "my_team" response replaces it; used to tell own chat
     * messages apart and to leave rooms.
     */
    private static WebSocketTeam myTeam = new WebSocketTeam(0, "", "", true, false);

    /**
     * True once doLogin has sent the online message; shouldDoOnOpen uses it to choose between
     * resyncing and logging in again.
     */
    private boolean didLogin = false;

    // matching the transfer messages with the start time and the retry times
    private static ConcurrentHashMap<Long, Integer> brokenTransfer_mapping = new ConcurrentHashMap<>();

    /**
     * The restart listener is not registered here; onRestartSocketConnection registers it on each
     * replacement client.
     */
    public ChatSlave(String URI) {
        this.sender = new ChatClient(URI);
        this.sender.registerSocketMessageListener(this);
        this.sender.registerSocketConnectionListener(this);
    }

    /**
     * Throws JSONException (or ClassCastException) when entry j is not an object or has no int
     * "teamid".
     */
    private static int getTeamID(JSONArray array, int j) throws JSONException {
        return ((JSONObject) array.get(j)).getInt("teamid");
    }

    /**
     * All five fields are required; if any one is missing, a JSONException is thrown and no team
     * is built.
     */
    private static WebSocketTeam getWebSocketTeam(JSONArray array, int j) throws JSONException {
        int teamid = ((JSONObject) array.get(j)).getInt("teamid");
        String teamname = ((JSONObject) array.get(j)).getString("teamname");
        String icon = ((JSONObject) array.get(j)).getString("icon");
        boolean visible = ((JSONObject) array.get(j)).getBoolean("visible");
        boolean online = ((JSONObject) array.get(j)).getBoolean("online");
        return new WebSocketTeam(teamid, teamname, icon, visible, online);
    }

    /**
     * Stores the full team record from a single-object message, not only its online flag; clear
     * wipes the whole team map first. A parse error is logged and leaves the map as it was after
     * the optional clear.
     */
    private static void storeTeamOnlineState(JSONObject responseMessage, boolean clear) {
        try {
            if(clear)
                teamname_mapping.clear();
            // getJSONObject throws when the key is missing or holds no object, and the catch below
            // handles that case.
            JSONObject message = responseMessage.getJSONObject(KEY_MESSAGE);
            if (message != null) {
                int teamid = message.getInt("teamid");
                String teamname = message.getString("teamname");
                String icon = message.getString("icon");
                boolean visible = message.getBoolean("visible");
                boolean online = message.getBoolean(KEY_ONLINE);
                teamname_mapping.put(teamid, new WebSocketTeam(teamid, teamname, icon, visible, online));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Entries are stored one by one, so if a later entry fails to parse, the positions stored
     * before it remain in the map.
     */
    private static void storeTeamPositionTemporarily(JSONObject responseMessage) {
        try {
            JSONArray message = responseMessage.getJSONArray(KEY_MESSAGE);
            if (message != null) {
                int length = message.length();
                for (int j = 0; j < length; j++) {
                    int teamid = ((JSONObject) message.get(j)).getInt("teamid");
                    double latitude = ((JSONObject) message.get(j)).getDouble(KEY_LATITUDE);
                    double longitude = ((JSONObject) message.get(j)).getDouble(KEY_LONGITUDE);
                    double altitude = ((JSONObject) message.get(j)).getDouble(KEY_ALTITUDE);
                    boolean visible = ((JSONObject) message.get(j)).getBoolean("visible");
                    teamposition_mapping.put(teamid, new TeamPosition(latitude, longitude, altitude, visible));
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Returns null and logs when chatname, chattoken or chatonline is missing; callers check for
     * null before using the room.
     */
    public static WebSocketChatroom extractChatRoomFromMessage(JSONObject response) {
        WebSocketChatroom chatRoom = null;
        try {
            JSONObject message = response.getJSONObject(KEY_MESSAGE);
            if (message != null ) {
                ArrayList<Integer> list = new ArrayList<>();
                String chatName = message.getString(KEY_CHATNAME);
                String chatToken = message.getString(KEY_CHATTOKEN);
                boolean chatOnline = message.getBoolean(KEY_CHATONLINE);
                // The member list is optional; without it the room is built with an empty list.
                JSONArray chatMember = message.optJSONArray(KEY_CHATMEMBER);
                if (chatMember != null) {
                    for (int i = 0; i < chatMember.length(); i++) {
                        // optInt yields 0 for an entry that is not a number, which equals
                        // OPERATOR_ID.
                        list.add(chatMember.optInt(i));
                    }
                }
                chatRoom = new WebSocketChatroom(chatName, chatToken, chatOnline, list);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
        return chatRoom;
    }

    /**
     * Reconnection is allowed only while the user is logged in and an event response is loaded.
     */
    @Override
    public boolean allowReconnect() {
        return SettingsPreference.isLoggedIn() && EventPreference.getInstance().getEventResponse() != null;
    }

    @Override
    public String getToken() {
        return SettingsPreference.getToken();
    }

    @Override
    public int getEventId() {
        return SettingsPreference.getSelectedEvent();
    }

    /**
     * Each branch catches its own parse errors, except the read of "type" itself. If that read
     * fails, the error is logged and the listeners below are still notified.
     */
    @Override
    public void onTextMessage(JSONObject responseMessage) {
        try {
            String messageType = responseMessage.getString(KEY_TYPE);
            if (TYPE_CHAT.equalsIgnoreCase(messageType)) {
                storeChatMessageInDataBase(responseMessage);
            } else if (TYPE_OPCALL.equalsIgnoreCase(messageType)) {
                // A corrupt operator call is requested again and returns early, so the listeners
                // never see the broken copy.
                if (!isTransmittedCorrectly(responseMessage)) {
                    requestForNewOpcall(responseMessage);
                    return;
                }
                storeOperatorCallMessageInDataBase(responseMessage);
            } else if (TYPE_CHAT_CREATE.equalsIgnoreCase(messageType)) {
                storeDataForCreatedChat(responseMessage);
            } else if (TYPE_CHAT_UPDATE.equalsIgnoreCase(messageType)) {
                chatUpdated(responseMessage);
            } else if (TYPE_CHAT_DELETE.equalsIgnoreCase(messageType)) {
                // A null room (unparsable payload) is ignored by the private overload.
                deleteChatRoom(ChatSlave.extractChatRoomFromMessage(responseMessage));
            } else if (TYPE_POSITION.equalsIgnoreCase(messageType)) {
                storeTeamPositionTemporarily(responseMessage);
            } else if (TYPE_TEAM.equalsIgnoreCase(messageType)) {
                // Team updates are merged into the existing map, not used to replace it.
                storeTeamMappingTemporarily(responseMessage, false);
            } else if (TYPE_TEAM_MY.equalsIgnoreCase(messageType)) {
                storeMyTeamTemporarily(responseMessage);
            } else if (TYPE_ONLINE.equalsIgnoreCase(messageType)) {
                storeTeamOnlineState(responseMessage, false);
            } else if (TYPE_ERROR.equalsIgnoreCase(messageType)) {
                checkErrorMessage(responseMessage);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
        // Listeners are informed after local storage, so they can read the updated maps and
        // database rows.
        synchronized (wsMessageMutex) {
            for (IOnSocketMessage listener : wsMessageListener) {
                listener.onTextMessage(responseMessage);
            }
        }
    }

    /**
     * Swaps in a new client for the given URI: the old client is detached from every listener
     * first, so it can no longer call back into this slave.
     */
    @Override
    public void onRestartSocketConnection(String URI) {
        sender.unregisterSocketMessageListener(this);
        sender.unregisterWebSocketConnectionListener(this);
        sender.registerSocketRestartListener(null);
        sender = new ChatClient(URI);
        sender.registerSocketMessageListener(this);
        sender.registerSocketConnectionListener(this);
        sender.registerSocketRestartListener(this);
    }

    /**
     * Called when the socket opens, both for the first connection and for reconnects.
     */
    @Override
    protected void shouldDoOnOpen() {
        if (didLogin) { // Otherwise it logged out or logged in and got this call and now and have to the stuff again! :)
            // send if we went online for the first time after a login
            sendOnlineMessage(true, false);
            // Resync happens only when both the stored settings and WebSocketMaster report a
            // login. It resends queued chat messages, asks for the own team and fetches messages
            // newer than the last stored one.
            if (SettingsPreference.isLoggedIn() && WebSocketMaster.getInstance().isLoggedIn()) {
                // send all unsend messages again!
                checkUnsentMessages();
                sendMyTeamIdRequest();
                sendAllChatRoomMessage();
            }
        } else {
            // maybe it is trying to reconnect after a logged out, so we have to try again
            login(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent());
        }
    }

    /**
     * Does nothing unless the token is non-empty and the event id is non-zero. In that case
     * didLogin stays false, and the next open calls login again.
     */
    @Override
    protected void doLogin(String token, int eventId) {
        if (token != null && token.length() > 0 && eventId != 0) {
            // These inherited one-use fields are set before the online message is built.
            TOKEN_TO_USE_ONCE = token;
            EVENT_ID_TO_USE_ONCE = eventId;
            // Now we "log in" on the WebSocket
            sendOnlineMessage(true, true);
            didLogin = true;
            // Now check if operator calls are allowed
            if (EventPreference.getInstance().getEventResponse().getOpCallsAllowed()) {
                createOperatorChatRoom();
            }
        }
    }

    /**
     * The offline message needs the old credentials and a current token. The local reset below
     * runs even when that message is skipped.
     */
    @Override
    protected void doLogout(String oldTtoken, int oldEventId) {
        if (oldTtoken != null && oldTtoken.length() > 0 && oldEventId != 0 &&
                SettingsPreference.getToken() != null && SettingsPreference.getToken().length() > 0) {
            TOKEN_TO_USE_ONCE = oldTtoken;
            EVENT_ID_TO_USE_ONCE = oldEventId;
            // Now we "log out" on the WebSocket
            sendOnlineMessage(false, false);
        }
        // Positions are not cleared here; resetTeamPositions is the separate call for that.
        resetTeams();
        resetChat();
        didLogin = false;
    }

    /**
     * Package-private reset helpers that clear only the in-memory static maps, not the database.
     */
    void resetTeamPositions() {
        teamposition_mapping.clear();
    }

    void resetTeams() {
        teamname_mapping.clear();
    }

    void resetChat() {
        teamchat_mapping.clear();
    }

    /**
     * showInfo is sent as the "info" flag; doLogin passes true and the other calls pass false.
     */
    void sendOnlineMessage(final boolean online, final boolean showInfo) {
        sendOnlineMessageAsValidJSON(online, showInfo);
    }

    /**
     * The online message is sent at once and not queued, so it goes out ahead of any queued chat
     * traffic.
     */
    private void sendOnlineMessageAsValidJSON(boolean online, boolean showInfo) {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request = addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, TYPE_ONLINE);
            // The payload object is attached before it is filled. org.json keeps the reference, so
            // the later puts still show up in request.toString().
            request.put(KEY_MESSAGE, message);
            message.put(KEY_ONLINE, online);
            message.put(KEY_INFO, showInfo);
            // The false second argument is the same flag that other calls pass from
            // needEventConnection.
            super.sendPlainText(new SocketMessage(request.toString(), false));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Asks for the own team; the "my_team" reply is handled by storeMyTeamTemporarily.
     */
    private void sendMyTeamIdRequest() {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request = this.addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, TYPE_TEAM_MY);
            request.put(KEY_MESSAGE, message);
            super.sendPlainText(new SocketMessage(request.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * The team ids are wrapped in a JSONArray as they are; the server's chat_create reply is what
     * adds the room locally.
     */
    void createChatRoom(String chatRoomName, Integer[] teamIds) {
        createChatRoomAsValidJSON(chatRoomName, new JSONArray(Arrays.asList(teamIds)));
    }

    /**
     * The "[0]" literal always parses, so the catch is only there to satisfy the checked
     * exception.
     */
    private void createOperatorChatRoom() {
        try {
            createChatRoomAsValidJSON("operator_call", new JSONArray("[0]"));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Sends chat_create with the member ids and the room name; nothing changes locally until the
     * reply arrives.
     */
    private void createChatRoomAsValidJSON(String chatName, JSONArray jArray) {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request = this.addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, TYPE_CHAT_CREATE);
            message.put(KEY_TEAM_IDS, jArray);
            message.put(KEY_CHATNAME, chatName);
            request.put(KEY_MESSAGE, message);
            super.sendPlainText(new SocketMessage(request.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Sends the room's member list as chat_team_add. The local room changes only when the
     * resulting chat_update arrives.
     */
    void chatChanged(String chatToken, Integer[] teamIds) {
        sendChatTeamAddedAsValidJSON(chatToken, new JSONArray(Arrays.asList(teamIds)));
    }

    /**
     * Builds chat_team_add with the chat token and the member array, and sends it at once rather
     * than queuing it.
     */
    private void sendChatTeamAddedAsValidJSON(String chatToken, JSONArray array) {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request = this.addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, "chat_team_add");
            request.put(KEY_MESSAGE, message);
            message.put(KEY_CHATTOKEN, chatToken);
            message.put(KEY_CHATMEMBER, array);
            super.sendPlainText(new SocketMessage(request.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Only the own team id is removed. Leaving takes effect locally when the chat_update without
     * this team arrives and chatUpdated deletes the room.
     */
    void leaveChatRoom(String chatToken) {
        JSONArray array = new JSONArray(Collections.singletonList(myTeam.getId()));
        Log.d(LOG_TAG, "User left chatroom");
        this.sendChatTeamRemoveAsValidJSON(chatToken, array);
    }

    /**
     * Builds chat_team_remove with the same shape as chat_team_add.
     */
    private void sendChatTeamRemoveAsValidJSON(String chatToken, JSONArray array) {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request = this.addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, "chat_team_remove");
            request.put(KEY_MESSAGE, message);
            message.put(KEY_CHATTOKEN, chatToken);
            message.put(KEY_CHATMEMBER, array);
            super.sendPlainText(new SocketMessage(request.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Writes a status line into a room's history using the local clock for both time columns;
     * teamId is stored as the sender.
     */
    private void setLocalMessage(WebSocketChatroom chatRoom, Integer teamId, String message) {
        SQLiteDatabase db = null;
        ChatDBHelper chatDBHelper = null;
        ContentValues values = new ContentValues();
        try {
            // A fresh helper and database handle are opened per call and closed in the finally
            // block.
            chatDBHelper = new ChatDBHelper(TabtourApp.getCurrentActivity());
            db = chatDBHelper.getWritableDatabase();

            long currentTime = System.currentTimeMillis();
            values.put(ChatDBHelper.COLUMN_MESSAGE, message);
            values.put(ChatDBHelper.COLUMN_CHATTOKEN, chatRoom.getChatToken());
            values.put(ChatDBHelper.COLUMN_SEEN, 0);
            values.put(ChatDBHelper.COLUMN_SEEN_AS_OPCALL, 0);
            values.put(ChatDBHelper.COLUMN_IS_OPCALL, 0);
            values.put(ChatDBHelper.COLUMN_TIME, currentTime);
            values.put(ChatDBHelper.COLUMN_TIME_SERVER, currentTime);
            values.put(ChatDBHelper.COLUMN_FROM, teamId);

            // The one-use token is consumed here and then cleared, so a second local message in
            // the same run does not get it.
            if (TOKEN_TO_USE_ONCE != null) {
                values.put(ChatDBHelper.COLUMN_MESSAGETOKEN, TOKEN_TO_USE_ONCE);
                // Don't forget to reset
                TOKEN_TO_USE_ONCE = null;
            }

            // The event id comes from the loaded event response; if that response is missing, the
            // exception is caught and logged and nothing is written.
            values.put(ChatDBHelper.COLUMN_EVENT_ID,
                    Integer.parseInt(EventPreference.getInstance().getEventResponse()
                            .getEventId()));

            Cursor cursor = chatDBHelper.getEntryWithMessageToken(db, SettingsPreference.getToken());
            if (cursor.getCount() > 0) {
                values.put(ChatDBHelper.COLUMN_FROM, -1);
                db.update(ChatDBHelper.getDBName(), values, ChatDBHelper.COLUMN_MESSAGETOKEN
                        + "=?", new String[]{SettingsPreference.getToken()});
            } else {
                db.insert(ChatDBHelper.getDBName(), null, values);
            }
            cursor.close();
            values.clear();
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (chatDBHelper != null) {
                chatDBHelper.close();
            }
        }
    }

    /**
     * Null-tolerant overload used for chat_delete messages.
     */
    private void deleteChatRoom(WebSocketChatroom chatRoom) {
        if (chatRoom != null) {
            deleteChatRoom(chatRoom.getChatToken());
        }
    }

    /**
     * Removes the room from memory first, then deletes its stored messages for the selected event.
     * A database error is logged after the in-memory removal has already happened.
     */
    void deleteChatRoom(String chatToken) {
        Log.d(LOG_TAG, "deleteChatRoom: " + chatToken);
        teamchat_mapping.remove(chatToken);
        SQLiteDatabase db = null;
        ChatDBHelper chatDBHelper = null;
        try {
            chatDBHelper = new ChatDBHelper(TabtourApp.getCurrentActivity());
            db = chatDBHelper.getWritableDatabase();
            chatDBHelper.deleteChatMessagesByChatToken(db, SettingsPreference.getSelectedEvent(), chatToken);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (chatDBHelper != null) {
                chatDBHelper.close();
            }
        }
    }

    /**
     * Handles chat_update by comparing the new member list with the stored one. The steps are:
     * leave if the own team is gone, ignore operator rooms, treat unknown tokens as new rooms,
     * otherwise report the teams that were added or removed.
     */
    private void chatUpdated(JSONObject responseMessage) {
        WebSocketChatroom chatRoom = extractChatRoomFromMessage(responseMessage);
        if (chatRoom == null) {
            return;
        }
        // The own team being absent from the new list means this user was removed, so the room is
        // dropped locally and in an open Chat screen.
        boolean userNotInChat = true;
        for (Integer integer : chatRoom.getChatMember()) {
            if (integer == myTeam.getId())
                userNotInChat = false;
        }
        if (userNotInChat) {
            deleteChatRoom(chatRoom.getChatToken());
            if(TabtourApp.getCurrentActivity() instanceof Chat) {
                ((Chat) TabtourApp.getCurrentActivity()).deleteChatroom(chatRoom.getChatToken());
            }
            return;
        }
        ArrayList<Integer> chatroomIds = chatRoom.getChatMember();
        // At most two members including OPERATOR_ID marks an operator room; those updates are
        // ignored here.
        if (chatroomIds.size() <= 2 && chatroomIds.contains(OPERATOR_ID)) {
            return;
        }

        Activity activity = TabtourApp.getCurrentActivity();
        Chat chatActivity = null;
        if (activity instanceof Chat) {
            chatActivity = (Chat) activity;
        }

        // A token not yet known is handled like a newly created room, which also requests its
        // history.
        if (teamchat_mapping.get(chatRoom.getChatToken()) == null) {
            storeDataForCreatedChat(responseMessage);
            return;
        }
        ArrayList<Integer> newTeamList = chatRoom.getChatMember();
        ArrayList<Integer> oldTeamList = teamchat_mapping.get(chatRoom.getChatToken())
                .getChatMember();

        Log.d(LOG_TAG, "newTeamList: " + newTeamList + "\t in chatroom: " + chatRoom.getChatName());
        Log.d(LOG_TAG, "oldTeamList: " + oldTeamList + "\t in chatroom: " + chatRoom.getChatName());

        // Example of the removal branch: old [3,5,7], new [3,7]. The ids 3 and 7 are removed from
        // the copy of the old list, leaving [5]; team 5 is then announced as having left.
        if (newTeamList.size() < oldTeamList.size()) {
            String userLeftChatRoom;
            ArrayList<Integer> differenceList = new ArrayList<>(oldTeamList);
            // calculate team, which is not in the chat room anymore
            for (int i = newTeamList.size() - 1; i >= 0; i--) {
                for (int j = oldTeamList.size() - 1; j >= 0; j--) {
                    if (newTeamList.get(i).equals(oldTeamList.get(j)))
                        differenceList.remove(oldTeamList.get(j));
                }
            }
            for (int i = 0; i < differenceList.size(); i++) {
                userLeftChatRoom = teamname_mapping.get(differenceList.get(i)).getName();
                if (chatActivity != null) {
                    chatActivity.addNotification(String.format(chatActivity.getString(R.string.chat_user_left), userLeftChatRoom, chatRoom.getChatName()));
                }
                setLocalMessage(chatRoom, differenceList.get(i), activity.getString(R.string.chat_user_left_local));
            }
        } else {
            ArrayList<Integer> differenceList = new ArrayList<>(newTeamList);
            for (int i = newTeamList.size() - 1; i >= 0; i--) {
                for (int j = oldTeamList.size() - 1; j >= 0; j--) {
                    if (newTeamList.get(i).equals(oldTeamList.get(j)))
                        differenceList.remove(i);
                }
            }
            for (int i = 0; i < differenceList.size(); i++) {
                String userAddedToChatRoom = teamname_mapping.get(differenceList.get(i)).getName();
                if (chatActivity != null) {
                    chatActivity.addNotification(String.format(chatActivity.getString(R.string.chat_user_added), userAddedToChatRoom, chatRoom.getChatName()));
                }
                setLocalMessage(chatRoom, differenceList.get(i), activity.getString(R.string.chat_user_added_local));
            }
        }
        // Runs before the put below, so chatStatusUpdate still compares against the previous room
        // state.
        chatStatusUpdate(chatRoom, chatActivity);
        // The stored room is replaced so the next update is diffed against this member list.
        teamchat_mapping.put(chatRoom.getChatToken(), chatRoom);
        if (chatActivity != null) {
            chatActivity.refreshView();
        }
    }

    /**
     * Compares the room's new online flag with the last known one. A manual state in
     * teamchat_state_mapping wins over teamchat_mapping, and when neither exists nothing happens.
     * On a change it records the new state, writes an activated or deactivated status line as the
     * operator, and updates an open Chat screen.
     */
    private void chatStatusUpdate(WebSocketChatroom chatRoom, Chat chatActivity) {
        boolean newState = chatRoom.isChatOnline();
        boolean current_state;
        if (teamchat_state_mapping.get(chatRoom.getChatToken()) != null) {
            current_state = teamchat_state_mapping.get(chatRoom.getChatToken());
            // there was manual a chat deactivation
        } else if (teamchat_mapping.get(chatRoom.getChatToken()) != null) {
            current_state = teamchat_mapping.get(chatRoom.getChatToken()).isChatOnline();
            // the state change was set in the server
        } else {
            // no current state is not defined yet!
            return;
        }
        // When there is no change, no status line is written, so repeated updates with the same
        // flag stay silent.
        if (current_state != newState) {
            // the state changed, so deactivate or activate the chatroom
            teamchat_state_mapping.put(chatRoom.getChatToken(), newState);
            if (current_state) {
                // set locale message
                setLocalMessage(chatRoom, OPERATOR_ID, TabtourApp.getCurrentActivity().getString(R.string.chat_deactivated_local));
                // deactivate ChatRoom
                if (chatActivity != null) {
                    chatActivity.deactivateChatRoom(chatRoom);
                }
            } else {
                // set locale message
                setLocalMessage(chatRoom, OPERATOR_ID, TabtourApp.getCurrentActivity().getString(R.string.chat_activated_local));
                // activate ChatRoom
                if (chatActivity != null) {
                    chatActivity.activateChatRoom(chatRoom);
                }
            }
        }
    }

    /**
     * Sends opcall_all with the time converted to a string.
     */
    void sendAllOpcallMessage(long server_time) {
        sendAllOpcallMessageAsValidJSON(String.valueOf(server_time));
    }

    /**
     * Asks for every message newer than the last stored server time: with a last time of 1000, the
     * request carries 1001.
     */
    void sendAllChatRoomMessage() {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            long time= SettingsPreference.getLastMessageTime();
            message.put(KEY_TIME, time+1);
            request = this.addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, "chat_all");
            request.put(KEY_MESSAGE, message);
            // Queued through the inherited queue method rather than sent directly, like the other
            // history requests.
            super.addMessageToQueueIfNotDouble(new SocketMessage(request.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * For the operator room, operator calls after the last stored opcall time are requested as
     * well. A null or empty token sends nothing.
     */
    private void requestMissedMessages(final long time, String chatToken) {
        if (chatToken != null && !chatToken.isEmpty()) {
            if (chatToken.equals(SettingsPreference.getOperatorChatToken())) {
                sendAllOpcallMessage(SettingsPreference.getLastOpcallTime()+1);
            }
            requestMissedMessagesAsValidJSON(time, chatToken);
        }
    }

    /**
     * Sends messages_all for one room with include_opcalls false, since operator calls are fetched
     * separately through opcall_all.
     */
    private void requestMissedMessagesAsValidJSON(final long time, String chatToken) {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request = this.addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, "messages_all");
            request.put(KEY_MESSAGE, message);
            // The time goes out as a string here, while chat_all sends a number.
            message.put(KEY_TIME, String.valueOf(time));
            message.put(KEY_INCLUDE_OPCALLS, false);
            message.put(KEY_CHATTOKEN, chatToken);
            super.addMessageToQueueIfNotDouble(new SocketMessage(request.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * just_me is always true, so only this user's operator calls since the given time are asked
     * for.
     */
    private void sendAllOpcallMessageAsValidJSON(final String time) {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request = this.addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, "opcall_all");
            request.put(KEY_MESSAGE, message);
            message.put(KEY_TIME, time);
            message.put(KEY_JUSTME, true);
            super.addMessageToQueueIfNotDouble(new SocketMessage(request.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Acknowledges an operator call by its checksum in the operator room; sent at once, not
     * queued.
     */
    private void sendOpcallReceivedMessageAsValidJSON(final String checksum) {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request = this.addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, "opcall_received");
            request.put(KEY_MESSAGE, message);
            message.put(KEY_CHECKSUM, checksum);
            message.put(KEY_CHATTOKEN, SettingsPreference.getOperatorChatToken());
            super.sendPlainText(new SocketMessage(request.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * An acknowledgement is sent only for a non-empty checksum.
     */
    void sendOPMessageReceived(final String checksum) {
        if (checksum != null && checksum.length() > 0)
            sendOpcallReceivedMessageAsValidJSON(checksum);
    }

    @SuppressWarnings("unused")
    void sendOPMessageText(final SocketMessage socketMessage) {
        sendMessageAsValidJson(socketMessage, SettingsPreference.getOperatorChatToken());
    }

    /**
     * Package-private entry point for normal room messages; a null message is ignored further
     * down.
     */
    void sendMessageText(final SocketMessage socketMessage, final String chatToken) {
        sendMessageAsValidJson(socketMessage, chatToken);
    }

    /**
     * Stores the outgoing message locally before queuing it, so it shows up right away and can be
     * found later by its message token.
     */
    private void sendMessageAsValidJson(SocketMessage socketMessage, String chatToken) {
        if (socketMessage == null)
            return;

        JSONObject request = new JSONObject();
        JSONObject message = new JSONObject();

        // The copy for local storage wraps the same payload in an array, the shape
        // storeChatMessageInDataBase reads from incoming chat messages.
        JSONObject saveRequest = new JSONObject();
        JSONArray saveMessage = new JSONArray();

        try {
            request.put(KEY_TYPE, TYPE_CHAT);
            saveRequest.put(KEY_TYPE, TYPE_CHAT);

            request = this.addGeneralDataNeededForEachRequest(request);
            saveRequest = this.addGeneralDataNeededForEachRequest(saveRequest);

            // Message token is the user token plus the current milliseconds, for example
            // "abc_1700000000000"; incoming copies with this token are matched to the stored row.
            message.put(KEY_MESSAGETOKEN, SettingsPreference.getToken() + "_" + System.currentTimeMillis());
            message.put(KEY_CHATTOKEN, chatToken);
            message.put(KEY_TEXT, socketMessage.getMessage());
            // The sender is the own team, so the local store turns it into -1 whenever myTeam
            // holds the same id.
            message.put(KEY_FROM, WebSocketMaster.getInstance().getMyTeam().getId());
            // A server time of 0 marks the local copy. storeChatMessageInDataBase also saves it as
            // the last message time.
            message.put(KEY_TIME, 0);
            request.put(KEY_MESSAGE, message);
            saveMessage.put(0, message);
            saveRequest.put(KEY_MESSAGE, saveMessage);
            storeChatMessageInDataBase(saveRequest);
            Log.d(LOG_TAG, "send: " + request.toString());

            // The needEventConnection flag of the caller's message is kept on the queued request.
            super.addMessageToQueueIfNotDouble(new SocketMessage(request.toString(), socketMessage.needEventConnection()));

        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Sends a position only when an event is loaded and the fix is at least as accurate as the
     * event requires. For example, a 12 m accuracy passes a 20 m limit, and a 30 m accuracy is
     * dropped.
     */
    void sendPositionMessage(final Location gpsLocation, float lastBatteryReceiverValue) {
        boolean fastConnectionAvailable = Connectivity.hasFastConnection(TabtourApp.getCurrentActivity());

        EventResponse eventResponse = EventPreference.getInstance().getEventResponse();
        // gpsLocation is not checked for null, so a null location throws here.
        if (eventResponse != null && gpsLocation.getAccuracy() <= eventResponse.getPosSendMinAccuracy()) {
            sendPositionMessageAsValidJSON(gpsLocation, lastBatteryReceiverValue, fastConnectionAvailable);
        }
    }

    /**
     * Sends latitude, longitude, altitude, speed and whether a fast connection is available, plus
     * the battery level when it is known.
     */
    private void sendPositionMessageAsValidJSON(final Location gpsLocation, float lastReceiverValue, boolean fastConnectionAvailable) {
        JSONObject message = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            request = this.addGeneralDataNeededForEachRequest(request);
            request.put(KEY_TYPE, TYPE_POSITION);
            request.put(KEY_MESSAGE, message);
            message.put(KEY_LATITUDE, gpsLocation.getLatitude());
            message.put(KEY_LONGITUDE, gpsLocation.getLongitude());
            message.put(KEY_ALTITUDE, gpsLocation.getAltitude());
            message.put(KEY_SPEED, gpsLocation.getSpeed());
            message.put(KEY_ISFASTCONN, fastConnectionAvailable);
            // The battery value is scaled to a percent and rounded: 0.456 gives 45.6 and then 46.
            // A negative input such as -1 gives -100 and is left out.
            float percentage = 100.0f * lastReceiverValue;
            float truncated = Math.round(percentage);
            if (truncated >= 0)
                message.put(KEY_BAT, truncated);

            super.sendPlainText(new SocketMessage(request.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Queues again every row that ChatDBHelper reports as unsent for the current event. Each row
     * is resent with its original message token, chat token and text.
     */
    private void checkUnsentMessages() {
        ChatDBHelper chatDBHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            chatDBHelper = new ChatDBHelper(TabtourApp.getCurrentActivity());
            db = chatDBHelper.getReadableDatabase();
            if (EventPreference.getInstance().getEventResponse() != null) {
                // Runs only while an event response is loaded; without one nothing is queued.
                cursor = chatDBHelper.getUnsentMessages(db, Integer.parseInt(EventPreference.getInstance().getEventResponse().getEventId()));
                while (cursor.moveToNext()) {
                    JSONObject request = new JSONObject();
                    JSONObject message = new JSONObject();
                    request.put(KEY_TYPE, TYPE_CHAT);
                    request = this.addGeneralDataNeededForEachRequest(request);
                    message.put(KEY_MESSAGETOKEN, cursor.getString(cursor.getColumnIndex(ChatDBHelper.COLUMN_MESSAGETOKEN)));
                    message.put(KEY_CHATTOKEN, cursor.getString(cursor.getColumnIndex(ChatDBHelper.COLUMN_CHATTOKEN)));
                    message.put(KEY_TEXT, cursor.getString(cursor.getColumnIndex(ChatDBHelper.COLUMN_MESSAGE)));
                    request.put(KEY_MESSAGE, message);
                    Log.d(LOG_TAG, "send: " + request.toString());
                    // Queued with the inherited queue method, the same way a new message is sent.
                    super.addMessageToQueueIfNotDouble(new SocketMessage(request.toString()));
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while checking unsend messages. ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Replaces the own team and mirrors it into WebSocketMaster. A missing field is logged and
     * keeps the previous team.
     */
    private void storeMyTeamTemporarily(JSONObject responseMessage) {
        if (responseMessage != null) {
            try {
                JSONObject message = responseMessage.getJSONObject(KEY_MESSAGE);
                int teamid = message.getInt("teamid");
                String teamname = message.getString("teamname");
                String icon = message.getString("icon");
                boolean visible = message.getBoolean("visible");
                boolean online = message.getBoolean(KEY_ONLINE);
                myTeam = new WebSocketTeam(teamid, teamname, icon, visible, online);
                // Store the team also in the master
                WebSocketMaster.getInstance().setMyTeam(myTeam);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    /**
     * Adds or replaces one entry per team in the array; clear first empties the map. onTextMessage
     * passes false, so teams missing from the message are kept.
     */
    private void storeTeamMappingTemporarily(JSONObject responseMessage, boolean clear) {
        try {
            // A message that is not an array throws before the clear, so the map is left as it
            // was.
            JSONArray message = responseMessage.getJSONArray(KEY_MESSAGE);
            if (clear)
                teamname_mapping.clear();
            if (message != null) {
                int length = message.length();
                for (int j = 0; j < length; j++) {
                    WebSocketTeam team = getWebSocketTeam(message, j);
                    int teamid = getTeamID(message, j);
                    teamname_mapping.put(teamid, team);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Handles a created room, or an unknown room from chat_update: fetches its missed history,
     * then stores it either as the operator room token or as a normal room.
     */
    private void storeDataForCreatedChat(JSONObject responseMessage) {
        WebSocketChatroom chatRoom = extractChatRoomFromMessage(responseMessage);
        if (chatRoom != null) {
            // The last stored server time for this room plus one is the lower bound of the history
            // request.
            long lastMessageTime = ChatDBHelper.getLastMessageTime(TabtourApp.getAppContext(),
                    SettingsPreference.getSelectedEvent(), chatRoom.getChatToken());
            requestMissedMessages(lastMessageTime + 1, chatRoom.getChatToken());

            ArrayList<Integer> chatroomIds = chatRoom.getChatMember();
            // Rooms of at most two members that include OPERATOR_ID are kept only as the operator
            // chat token, not in teamchat_mapping.
            if (chatroomIds != null && chatroomIds.size() <= 2 && chatroomIds.contains(OPERATOR_ID)) {
                SettingsPreference.storeOperatorChatToken(chatRoom.getChatToken());
            } else {

                // Stored before chatStatusUpdate, so without a manual state the comparison finds
                // no change and writes no status line.
                teamchat_mapping.put(chatRoom.getChatToken(), chatRoom);
                Activity currentActivity = TabtourApp.getCurrentActivity();

                Chat chat = null;
                if (currentActivity instanceof Chat) {
                    chat = (Chat) currentActivity;
                }
                chatStatusUpdate(chatRoom, chat);
            }
        }
    }

    /**
     * Stores each message of a chat payload. An event response must be loaded, because the event
     * id column comes from it. Rows are keyed by message token, so a repeated message is not
     * inserted twice.
     */
    private void storeChatMessageInDataBase(JSONObject responseMessage) {
        if(EventPreference.getInstance().getEventResponse() == null) return;
        SQLiteDatabase db = null;
        ChatDBHelper chatDBHelper = null;
        ContentValues values = new ContentValues();
        try {
            chatDBHelper = new ChatDBHelper(TabtourApp.getCurrentActivity());
            db = chatDBHelper.getWritableDatabase();
            JSONArray array = responseMessage.getJSONArray(KEY_MESSAGE);
            int length = array.length();
            Log.d(LOG_TAG, "Number of messages to store: " + length);
            // A parse error in one entry ends the loop; entries already processed stay stored.
            for (int j = 0; j < length; j++) {
                String text = ((JSONObject) array.get(j)).getString(KEY_TEXT);
                String chatToken = ((JSONObject) array.get(j)).getString(KEY_CHATTOKEN);
                String messageToken = ((JSONObject) array.get(j)).getString(KEY_MESSAGETOKEN);
                long currentTime = System.currentTimeMillis();
                values.put(ChatDBHelper.COLUMN_MESSAGE, text);
                values.put(ChatDBHelper.COLUMN_CHATTOKEN, chatToken);
                values.put(ChatDBHelper.COLUMN_SEEN, 0);
                values.put(ChatDBHelper.COLUMN_SEEN_AS_OPCALL, 0);
                values.put(ChatDBHelper.COLUMN_IS_OPCALL, 0);
                values.put(ChatDBHelper.COLUMN_TIME, currentTime);
                values.put(ChatDBHelper.COLUMN_MESSAGETOKEN, messageToken);

                values.put(ChatDBHelper.COLUMN_EVENT_ID, Integer.parseInt(EventPreference.getInstance()
                        .getEventResponse().getEventId()));
                // -1 is used when there is no own team; the from value is compared against this
                // team id.
                int teamid = -1;
                if (myTeam != null)
                    teamid = myTeam.getId();

                int from = ((JSONObject) array.get(j)).getInt(KEY_FROM);
                // Messages from the own team are stored with sender -1, which marks them as the
                // user's own.
                if (from == teamid)
                    from = -1;
                values.put(ChatDBHelper.COLUMN_FROM, from);
                long messageTime = ((JSONObject) array.get(j)).getLong(KEY_TIME);
                values.put(ChatDBHelper.COLUMN_TIME_SERVER, messageTime);
                // The last message time is overwritten for each entry, so the value from the last
                // entry in the array is the one kept.
                SettingsPreference.storeLastMessageTime(messageTime);
                Cursor messageCursor = chatDBHelper.getEntryWithMessageToken(db, messageToken);
                // An existing row is updated only for own messages, for example when the server
                // echoes a message that was stored locally with time 0. Repeated messages from
                // other teams are left unchanged.
                if (messageCursor.getCount() > 0) {
                    // the message came from the current user, update from column
                    if (from == -1) {
                        values.put(ChatDBHelper.COLUMN_FROM, -1);
                        db.update(ChatDBHelper.getDBName(), values, ChatDBHelper.COLUMN_MESSAGETOKEN
                                + "=?", new String[]{messageToken});
                    }
                } else {
                    db.insert(ChatDBHelper.getDBName(), null, values);
                }
                messageCursor.close();
                values.clear();
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (chatDBHelper != null) {
                chatDBHelper.close();
            }
        }
    }

    /**
     * Stores operator calls under the current operator chat token with sender 0 and the opcall
     * flag set. A call is skipped when one with the same text and server time is already stored.
     */
    private void storeOperatorCallMessageInDataBase(JSONObject responseMessage) {
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        ChatDBHelper chatDBHelper = null;
        try {
            chatDBHelper = new ChatDBHelper(TabtourApp.getCurrentActivity());
            db = chatDBHelper.getWritableDatabase();
            JSONArray array = responseMessage.getJSONArray(KEY_MESSAGE);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject message = array.getJSONObject(i);
                String messageText = message.getString(KEY_TEXT);
                String checksum = message.getString(KEY_CHECKSUM);
                // seen defaults to 0 when the field is missing or is not a whole number: "1" gives
                // 1, "yes" gives 0.
                int seen = 0;
                if(message.has(KEY_SEEN)) {
                    String seenString = message.getString(KEY_SEEN);
                    if (seenString != null) {
                        try {
                            seen = Integer.parseInt(seenString);
                        } catch (NumberFormatException e) {
                            seen = 0;
                        }
                    }
                }
                // Each call's server time is saved as the last opcall time, so later requests
                // start after it.
                long serverTime = message.getLong(KEY_TIME);
                long currentTime = System.currentTimeMillis();
                SettingsPreference.storeLastOpcallTime(serverTime);
                values.put(ChatDBHelper.COLUMN_MESSAGE, messageText);
                values.put(ChatDBHelper.COLUMN_CHECKSUM, checksum);
                values.put(ChatDBHelper.COLUMN_CHATTOKEN, SettingsPreference.getOperatorChatToken());
                values.put(ChatDBHelper.COLUMN_SEEN, seen);
                values.put(ChatDBHelper.COLUMN_SEEN_AS_OPCALL, seen);
                values.put(ChatDBHelper.COLUMN_IS_OPCALL, 1);
                values.put(ChatDBHelper.COLUMN_TIME, currentTime);
                values.put(ChatDBHelper.COLUMN_TIME_SERVER, serverTime);
                values.put(ChatDBHelper.COLUMN_FROM, 0);
                // Event id comes from the selected event, not from the loaded event response as it
                // does for chat messages.
                values.put(ChatDBHelper.COLUMN_EVENT_ID, SettingsPreference.getSelectedEvent());
                Cursor messageCursor = chatDBHelper.getOpCallWithServerTimeAndMessage(db, messageText, String.valueOf(serverTime));
                if (messageCursor.getCount() <= 0) {
                    db.insert(ChatDBHelper.getDBName(), null, values);
                }
                messageCursor.close();
                values.clear();
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (chatDBHelper != null) {
                chatDBHelper.close();
            }
        }
    }

    /**
     * Checks only the first operator call in the payload: the MD5 of its text must equal its
     * checksum. Mismatches are counted per first-entry time in brokenTransfer_mapping. Returns
     * false to request the call again, and true once the count reaches
     * Constants.MAX_RETRY_FAILED_TRANSFER, which also removes the counter. An empty array or a
     * parse error also returns true.
     */
    private boolean isTransmittedCorrectly(JSONObject message) {
        try {
            JSONArray array = message.getJSONArray(KEY_MESSAGE);
            if (array.length() > 0) {
                String text = ((JSONObject) array.get(0)).getString(KEY_TEXT);
                String checksum = ((JSONObject) array.get(0)).getString(KEY_CHECKSUM);
                // The first call's server time identifies the transfer across retries, because a
                // re-request starts from this time.
                Long startTime = ((JSONObject) array.get(0)).getLong(KEY_TIME);
                if (!Util.getMD5EncryptedString(text).equals(checksum)) {
                    Integer count;
                    if (!brokenTransfer_mapping.containsKey(startTime)) {
                        count = 1;
                        brokenTransfer_mapping.put(startTime, count);
                    } else {
                        count = brokenTransfer_mapping.get(startTime);
                        count += 1;
                        brokenTransfer_mapping.put(startTime, count);
                    }
                    Log.i(LOG_TAG, "Number of retries to receive a non corrupt operatorcall: " + count);
                    // the transfer is broken: after too many retries store it anyway, otherwise request it again
                    if (count >= Constants.MAX_RETRY_FAILED_TRANSFER) {
                        brokenTransfer_mapping.remove(startTime);
                        return true;
                    }
                    return false;
                } else if (brokenTransfer_mapping.containsKey(startTime)) {
                    brokenTransfer_mapping.remove(startTime);
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
        // the transfer has no fail so return true to store the messages
        return true;
    }

    /**
     * Requests operator calls again from the first entry's time itself, without adding one, so the
     * corrupt call is included in the reply.
     */
    private void requestForNewOpcall(JSONObject message) {
        try {
            JSONArray array = message.getJSONArray(KEY_MESSAGE);
            if (array.length() > 0) {
                long time = ((JSONObject) array.get(0)).getLong(KEY_TIME);
                sendAllOpcallMessage(time);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Runs for every error message. Only chat_room_exists deletes the named room locally; for any
     * other key, the open Chat screen is still asked to delete the room with the empty token.
     */
    private void checkErrorMessage(JSONObject responseMessage) {
        String token = "";
        if (responseMessage != null) {
            try {
                String key = responseMessage.getString("key");
                // For chat_room_exists, data.token names the room to drop; a missing field is
                // caught and logged.
                if (key.equalsIgnoreCase(KEY_ERROR_CHAT_ROOM_EXISTS)) {
                    JSONObject data = responseMessage.getJSONObject("data");
                    token = data.getString("token");
                    deleteChatRoom(token);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
            // Runs even after a parse error, passing the token as far as it was read.
            if(TabtourApp.getCurrentActivity() instanceof Chat) {
                ((Chat)TabtourApp.getCurrentActivity()).deleteChatroom(token);
            }
        }
    }
}
