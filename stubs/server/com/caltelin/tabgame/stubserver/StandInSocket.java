/*
 * Stand-in for the game's server, for tests and the local launcher: the websocket (online state, teams,
 * chat rooms and messages, operator calls, positions). Frames are JSON {type, message, event, token}.
 */
package com.caltelin.tabgame.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class StandInSocket extends WebSocketServer {

    private static final int OPERATOR_ID = 0;

    private final StandInState state;
    private final CountDownLatch started = new CountDownLatch(1);
    private final List<JsonObject> frames = new CopyOnWriteArrayList<>();
    /** The team of each connection, known from the token and event of its frames. */
    private final Map<WebSocket, JsonObject> connectionTeams = new ConcurrentHashMap<>();
    private final List<JsonObject> rooms = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    /** Operator calls by team id. */
    private final Map<Integer, JsonArray> opcalls = new ConcurrentHashMap<>();

    StandInSocket(InetSocketAddress address, StandInState state) {
        super(address);
        this.state = state;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("websocket did not start");
    }

    List<JsonObject> receivedFrames() {
        return new ArrayList<>(frames);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (state) {
            JsonObject team = connectionTeams.remove(conn);
            if (team != null && !connectionTeams.containsValue(team)) setOnline(team, false);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        frames.add(frame);
        JsonObject player = state.playerByToken(frame.has("token") ? frame.get("token").getAsString() : null);
        JsonObject event = frame.has("event") ? state.event(frame.get("event").getAsString()) : null;
        if (player == null || event == null) return;
        JsonObject team = state.team(player, event);
        connectionTeams.put(conn, team);
        JsonObject message = frame.has("message") && frame.get("message").isJsonObject() ? frame.getAsJsonObject("message") : new JsonObject();
        // the state's lock also guards the teams' JSON, which the HTTP side changes too
        synchronized (state) {
            switch (frame.get("type").getAsString()) {
                case "online":
                    setOnline(team, message.get("online").getAsBoolean());
                    // a login (info true) also tells the app its own team
                    if (message.has("info") && message.get("info").getAsBoolean()) {
                        send(conn, "my_team", teamJson(team));
                    }
                    send(conn, "team", teamList(team));
                    break;
                case "my_team":
                    send(conn, "my_team", teamJson(team));
                    send(conn, "team", teamList(team));
                    break;
                case "chat_all":
                    for (JsonObject room : rooms) {
                        if (isMember(room, team)) send(conn, "chat_create", room);
                    }
                    break;
                case "messages_all":
                    sendMessages(conn, team, message.get("chattoken").getAsString(), Long.parseLong(message.get("time").getAsString()));
                    break;
                case "opcall_all":
                    sendOpcalls(conn, team, Long.parseLong(message.get("time").getAsString()));
                    break;
                case "opcall_received":
                    for (JsonElement call : opcalls.getOrDefault(teamId(team), new JsonArray())) {
                        JsonObject c = call.getAsJsonObject();
                        if (c.get("checksum").getAsString().equals(message.get("checksum").getAsString())) c.addProperty("seen", "1");
                    }
                    break;
                case "chat":
                    chat(team, message);
                    break;
                case "chat_create":
                    createRoom(team, message);
                    break;
                case "chat_team_add":
                case "chat_team_remove":
                    changeMembers(team, message, frame.get("type").getAsString().endsWith("add"));
                    break;
                case "position":
                    position(team, message);
                    break;
                default:
                    break;
            }
        }
    }

    // ---------------------------------------------------------------- sending

    private static void send(WebSocket conn, String type, JsonElement message) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("message", message.deepCopy());
        if (conn.isOpen()) conn.send(frame.toString());
    }

    /** Sends to every connection of the given team. */
    private void sendToTeam(int teamId, String type, JsonElement message) {
        connectionTeams.forEach((conn, team) -> {
            if (teamId(team) == teamId) send(conn, type, message);
        });
    }

    /** Sends to every connection of the event's teams but the given team. */
    private void sendToOthers(JsonObject team, String type, JsonElement message) {
        connectionTeams.forEach((conn, other) -> {
            if (teamId(other) != teamId(team) && other.get("event_id").getAsInt() == team.get("event_id").getAsInt()) {
                send(conn, type, message);
            }
        });
    }

    void pushToAll(JsonObject frame) {
        for (WebSocket conn : getConnections()) {
            if (conn.isOpen()) conn.send(frame.toString());
        }
    }

    // ---------------------------------------------------------------- teams and positions

    private static int teamId(JsonObject team) {
        return team.get("id").getAsInt();
    }

    private void setOnline(JsonObject team, boolean online) {
        team.addProperty("online", online);
        sendToOthers(team, "online", teamJson(team));
    }

    private static JsonObject teamJson(JsonObject team) {
        JsonObject json = new JsonObject();
        json.addProperty("teamid", teamId(team));
        json.addProperty("teamname", team.get("name").getAsString());
        json.addProperty("icon", team.has("icon") ? team.get("icon").getAsString() : "");
        json.addProperty("visible", true);
        json.addProperty("online", team.has("online") && team.get("online").getAsBoolean());
        return json;
    }

    private JsonArray teamList(JsonObject team) {
        JsonArray list = new JsonArray();
        for (JsonObject t : state.teamsOf(team.get("event_id").getAsString())) list.add(teamJson(t));
        return list;
    }

    private void position(JsonObject team, JsonObject message) {
        double lat = message.get("lat").getAsDouble();
        double lng = message.get("lng").getAsDouble();
        if (team.has("lat")) {
            double dist = team.has("dist") ? team.get("dist").getAsDouble() : 0;
            team.addProperty("dist", dist + distance(team.get("lat").getAsDouble(), team.get("lng").getAsDouble(), lat, lng));
        }
        team.addProperty("lat", lat);
        team.addProperty("lng", lng);
        JsonObject position = new JsonObject();
        position.addProperty("teamid", teamId(team));
        position.addProperty("lat", lat);
        position.addProperty("lng", lng);
        position.addProperty("alt", message.has("alt") ? message.get("alt").getAsDouble() : 0);
        position.addProperty("visible", true);
        JsonArray positions = new JsonArray();
        positions.add(position);
        JsonObject event = state.event(team.get("event_id").getAsString());
        if (event.getAsJsonObject("data").get("showPlayers").getAsBoolean()) sendToOthers(team, "position", positions);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- chat

    private static boolean isMember(JsonObject room, JsonObject team) {
        for (JsonElement m : room.getAsJsonArray("chatmember")) {
            if (m.getAsInt() == teamId(team)) return true;
        }
        return false;
    }

    private JsonObject room(String token) {
        for (JsonObject room : rooms) {
            if (room.get("chattoken").getAsString().equals(token)) return room;
        }
        return null;
    }

    private void sendToMembers(JsonObject room, String type, JsonElement message) {
        for (JsonElement m : room.getAsJsonArray("chatmember")) {
            if (m.getAsInt() != OPERATOR_ID) sendToTeam(m.getAsInt(), type, message);
        }
    }

    private void createRoom(JsonObject team, JsonObject message) {
        JsonArray members = new JsonArray();
        members.add(teamId(team));
        for (JsonElement id : message.getAsJsonArray("team_ids")) {
            if (!members.contains(id)) members.add(id.getAsInt());
        }
        for (JsonObject room : rooms) {
            // the same room again (e.g. the operator room at every login): answer the existing one
            if (room.get("chatname").getAsString().equals(message.get("chatname").getAsString())
                    && sameMembers(room.getAsJsonArray("chatmember"), members)) {
                sendToTeam(teamId(team), "chat_create", room);
                return;
            }
        }
        JsonObject room = new JsonObject();
        room.addProperty("chatname", message.get("chatname").getAsString());
        room.addProperty("chattoken", UUID.randomUUID().toString().replace("-", ""));
        room.addProperty("chatonline", true);
        room.add("chatmember", members);
        rooms.add(room);
        sendToMembers(room, "chat_create", room);
    }

    String createRoom(String chatName, int... teamIds) {
        synchronized (state) {
            JsonObject message = new JsonObject();
            JsonArray ids = new JsonArray();
            for (int id : teamIds) ids.add(id);
            message.add("team_ids", ids);
            message.addProperty("chatname", chatName);
            JsonObject creator = new JsonObject();
            creator.addProperty("id", teamIds[0]);
            createRoom(creator, message);
            return rooms.get(rooms.size() - 1).get("chattoken").getAsString();
        }
    }

    private static boolean sameMembers(JsonArray a, JsonArray b) {
        if (a.size() != b.size()) return false;
        for (JsonElement e : a) {
            if (!b.contains(e)) return false;
        }
        return true;
    }

    private void changeMembers(JsonObject team, JsonObject message, boolean add) {
        JsonObject room = room(message.get("chattoken").getAsString());
        if (room == null || !isMember(room, team)) return;
        Set<Integer> before = new LinkedHashSet<>();
        room.getAsJsonArray("chatmember").forEach(m -> before.add(m.getAsInt()));
        Set<Integer> after = new LinkedHashSet<>(before);
        for (JsonElement id : message.getAsJsonArray("chatmember")) {
            if (add) after.add(id.getAsInt()); else after.remove(id.getAsInt());
        }
        JsonArray members = new JsonArray();
        after.forEach(members::add);
        room.add("chatmember", members);
        // everyone before and after the change learns of it; a team that was removed then drops the room
        before.addAll(after);
        for (int id : before) {
            if (id != OPERATOR_ID) sendToTeam(id, "chat_update", room);
        }
    }

    private void chat(JsonObject team, JsonObject message) {
        JsonObject room = room(message.get("chattoken").getAsString());
        if (room == null || !isMember(room, team)) return;
        JsonObject stored = new JsonObject();
        stored.addProperty("text", message.get("text").getAsString());
        stored.addProperty("chattoken", room.get("chattoken").getAsString());
        stored.addProperty("messagetoken", message.get("messagetoken").getAsString());
        stored.addProperty("from", teamId(team));
        stored.addProperty("time", System.currentTimeMillis());
        messages.add(stored);
        JsonArray array = new JsonArray();
        array.add(stored);
        sendToMembers(room, "chat", array);
    }

    private void sendMessages(WebSocket conn, JsonObject team, String chatToken, long since) {
        JsonObject room = room(chatToken);
        if (room == null || !isMember(room, team)) return;
        JsonArray array = new JsonArray();
        for (JsonObject m : messages) {
            if (m.get("chattoken").getAsString().equals(chatToken) && m.get("time").getAsLong() >= since) array.add(m);
        }
        if (array.size() > 0) send(conn, "chat", array);
    }

    // ---------------------------------------------------------------- operator calls

    void operatorCall(int teamId, String text) {
        synchronized (state) {
            operatorCallLocked(teamId, text);
        }
    }

    private void operatorCallLocked(int teamId, String text) {
        JsonObject call = new JsonObject();
        call.addProperty("text", text);
        call.addProperty("checksum", md5(text));
        call.addProperty("time", System.currentTimeMillis());
        call.addProperty("seen", "0");
        opcalls.computeIfAbsent(teamId, id -> new JsonArray()).add(call);
        JsonArray array = new JsonArray();
        array.add(call);
        sendToTeam(teamId, "opcall", array);
    }

    private void sendOpcalls(WebSocket conn, JsonObject team, long since) {
        JsonArray array = new JsonArray();
        for (JsonElement call : opcalls.getOrDefault(teamId(team), new JsonArray())) {
            if (call.getAsJsonObject().get("time").getAsLong() >= since) array.add(call);
        }
        if (array.size() > 0) send(conn, "opcall", array);
    }

    /** Lower-case hex MD5, the checksum that the app verifies. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
