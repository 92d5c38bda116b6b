/*
 * Stand-in for the game's server, for tests and the local launcher: the data (stand-in-data.json) and the game
 * state (players, tokens, teams, waypoint states, points, gallery) with the answers of the HTTP endpoints.
 */
package com.caltelin.tabgame.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

final class StandInState {

    static final String DATA_FILE = "stand-in-data.json";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An error answered as {"errors": {field: code}} with the given HTTP status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String field;

        ApiError(int status, String field, String code) {
            super(code);
            this.status = status;
            this.field = field;
        }
    }

    final String serverUrl;
    final StandInFiles files;
    private final JsonArray players;
    private final JsonArray teams;
    private final JsonArray events;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final JsonArray galleryImages = new JsonArray();
    private final JsonArray galleryComments = new JsonArray();
    private int nextId = 1000;

    StandInState(String serverUrl) {
        this.serverUrl = serverUrl;
        JsonObject data = loadData();
        players = data.getAsJsonArray("players");
        teams = data.getAsJsonArray("teams");
        events = data.getAsJsonArray("events");
        files = new StandInFiles(events);
        // the events' seed gallery photos (their images made in memory) and comments
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            String eventId = str(event.getAsJsonObject("data"), "id_event");
            if (event.has("gallery_images")) {
                for (JsonElement i : event.getAsJsonArray("gallery_images")) {
                    JsonObject image = i.getAsJsonObject().deepCopy();
                    image.addProperty("event_id", eventId);
                    String uri = str(image, "uri");
                    files.put(uri.substring(uri.lastIndexOf('/') + 1), StandInFiles.png(num(image, "width", 32), num(image, "height", 32), java.awt.Color.CYAN));
                    galleryImages.add(image);
                }
            }
            if (event.has("gallery_comments")) event.getAsJsonArray("gallery_comments").forEach(c -> galleryComments.add(c.deepCopy()));
        }
    }

    private static JsonObject loadData() {
        try (InputStream in = StandInState.class.getResourceAsStream(DATA_FILE)) {
            if (in != null) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            Path source = Paths.get("stubs/server/com/caltelin/tabgame/stubserver", DATA_FILE);
            return JsonParser.parseString(Files.readString(source)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
    }

    // ---------------------------------------------------------------- lookups

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static int parseInt(String s, String field) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, field, "error");
        }
    }

    synchronized JsonObject playerByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : find(players, "ID", String.valueOf(id));
    }

    private JsonObject player(Map<String, String> p) {
        JsonObject player = playerByToken(p.get("token"));
        if (player == null) throw new ApiError(401, "token", "invalid_token");
        return player;
    }

    private String newToken(JsonObject player) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, num(player, "ID", 0));
        return token;
    }

    synchronized JsonObject event(String eventId) {
        for (JsonElement e : events) {
            if (str(e.getAsJsonObject().getAsJsonObject("data"), "id_event").equals(eventId)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject event(Map<String, String> p) {
        JsonObject event = event(p.getOrDefault("eventId", ""));
        if (event == null) throw new ApiError(400, "eventId", "no_event_found");
        return event;
    }

    private static String eventId(JsonObject event) {
        return str(event.getAsJsonObject("data"), "id_event");
    }

    private static boolean hasEvent(JsonObject player, JsonObject event) {
        for (JsonElement e : player.getAsJsonArray("events")) {
            if (e.getAsString().equals(eventId(event))) return true;
        }
        return false;
    }

    synchronized JsonObject team(int teamId) {
        return find(teams, "id", String.valueOf(teamId));
    }

    private JsonObject findTeam(JsonObject player, JsonObject event) {
        for (JsonElement e : teams) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "player_id", 0) == num(player, "ID", 0) && str(t, "event_id").equals(eventId(event))) return t;
        }
        return null;
    }

    /** The team of the player in the event, created on first use. */
    synchronized JsonObject team(JsonObject player, JsonObject event) {
        JsonObject t = findTeam(player, event);
        if (t != null) return t;
        t = new JsonObject();
        t.addProperty("id", nextId++);
        t.addProperty("event_id", parseInt(eventId(event), "eventId"));
        t.addProperty("player_id", num(player, "ID", 0));
        t.addProperty("name", str(player, "username"));
        t.addProperty("icon", "team_1");
        t.addProperty("points", 0);
        teams.add(t);
        return t;
    }

    synchronized List<JsonObject> teamsOf(String eventId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : teams) {
            if (str(e.getAsJsonObject(), "event_id").equals(eventId)) list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> num(b, "points", 0) - num(a, "points", 0));
        return list;
    }

    /** Competition ranking by points (equal points, equal rank). */
    private int rank(JsonObject team) {
        int rank = 1;
        for (JsonObject t : teamsOf(str(team, "event_id"))) {
            if (num(t, "points", 0) > num(team, "points", 0)) rank++;
        }
        return rank;
    }

    private static String now(JsonObject event) {
        String zone = str(event.getAsJsonObject("data"), "timezone");
        return ZonedDateTime.now(ZoneId.of(zone.isEmpty() ? "UTC" : zone)).format(DATE_TIME);
    }

    synchronized void flagInvalidPassword(String email, boolean invalid) {
        JsonObject player = find(players, "email", email);
        if (player == null) throw new IllegalArgumentException("No player " + email);
        player.addProperty("invalid_password", invalid ? 1 : 0);
    }

    // ---------------------------------------------------------------- account

    private JsonObject person(JsonObject player, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        JsonObject person = new JsonObject();
        person.addProperty("ID", str(player, "ID"));
        for (String key : new String[]{"username", "email", "name", "firstname", "gender", "member_number"}) {
            person.addProperty(key, str(player, key));
        }
        person.addProperty("invalid_password", num(player, "invalid_password", 0));
        person.add("tg_address", player.get("tg_address").deepCopy());
        data.add("person", person);
        JsonObject settings = new JsonObject();
        settings.addProperty("easy_login", true);
        settings.addProperty("easy_event_selection", true);
        for (JsonElement e : events) {
            JsonObject d = e.getAsJsonObject().getAsJsonObject("data");
            if (bool(d, "is_main_event")) {
                settings.addProperty("main_event_id", parseInt(str(d, "id_event"), "eventId"));
                settings.addProperty("main_event_name", str(d, "evnamedt"));
                JsonObject team = findTeam(player, e.getAsJsonObject());
                data.addProperty("may_change_name", bool(d, "may_change_name") && (team == null || !team.has("name_asked")));
                break;
            }
        }
        data.add("settings", settings);
        return data;
    }

    synchronized JsonObject login(Map<String, String> p) {
        JsonObject player = find(players, "email", p.getOrDefault("email", ""));
        if (player == null || !str(player, "password_hash").equalsIgnoreCase(p.getOrDefault("password", ""))) {
            throw new ApiError(400, "password", "login_failed");
        }
        return person(player, newToken(player));
    }

    synchronized JsonObject qrLogin(Map<String, String> p) {
        JsonObject player = find(players, "qr", p.getOrDefault("qr", ""));
        if (player == null || p.getOrDefault("qr", "").isEmpty()) throw new ApiError(400, "qr", "invalid_qr");
        return person(player, newToken(player));
    }

    synchronized JsonObject register(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (email.isEmpty()) throw new ApiError(400, "email", "email");
        if (find(players, "email", email) != null) throw new ApiError(400, "email", "email_exists");
        String password = p.getOrDefault("password", "");
        if (password.isEmpty()) throw new ApiError(400, "password", "password_empty");
        if (!password.equals(p.get("confirm_password"))) throw new ApiError(400, "confirm_password", "password_mismatch");
        JsonObject player = new JsonObject();
        player.addProperty("ID", nextId++);
        player.addProperty("username", p.getOrDefault("username", ""));
        player.addProperty("email", email);
        player.addProperty("password_hash", password);
        player.addProperty("invalid_password", 0);
        player.addProperty("member_number", p.getOrDefault("member_number", ""));
        player.addProperty("is_test_account", "true".equals(p.get("is_test_account")));
        player.add("events", new JsonArray());
        JsonArray address = new JsonArray();
        JsonObject a = new JsonObject();
        for (String key : new String[]{"street", "number", "zipcode", "city", "country", "phone", "tax", "mobile"}) a.addProperty(key, "");
        address.add(a);
        player.add("tg_address", address);
        players.add(player);
        // a test account's teams and events pass to the new account
        JsonObject testPlayer = "true".equals(p.get("takeovertestdata")) ? playerByToken(p.get("testtoken")) : null;
        if (testPlayer != null) {
            for (JsonElement e : teams) {
                JsonObject t = e.getAsJsonObject();
                if (num(t, "player_id", 0) == num(testPlayer, "ID", 0)) t.addProperty("player_id", num(player, "ID", 0));
            }
            player.add("events", testPlayer.getAsJsonArray("events").deepCopy());
        }
        return person(player, newToken(player));
    }

    synchronized JsonObject requestPasswordReset(Map<String, String> p) {
        JsonObject player = find(players, "email", p.getOrDefault("email", ""));
        if (player == null) throw new ApiError(400, "email", "email_not_found");
        player.addProperty("reset_requested", true);
        return new JsonObject();
    }

    synchronized JsonObject updatePassword(Map<String, String> p) {
        JsonObject player = player(p);
        String password = p.getOrDefault("password", "");
        if (password.isEmpty()) throw new ApiError(400, "password", "password_empty");
        if (!password.equals(p.get("confirm_password"))) throw new ApiError(400, "confirm_password", "password_mismatch");
        player.addProperty("password_hash", password);
        player.addProperty("invalid_password", 0);
        return person(player, p.get("token"));
    }

    synchronized JsonObject getPlayer(Map<String, String> p) {
        JsonObject player = playerByToken(p.get("token"));
        if (player == null && "false".equals(p.get("throwError"))) {
            JsonObject data = new JsonObject();
            data.add("person", null);
            return data;
        }
        return person(player(p), p.get("token"));
    }

    synchronized JsonObject updateUser(Map<String, String> p) {
        JsonObject player = player(p);
        for (String key : new String[]{"username", "firstname", "name", "member_number"}) {
            if (p.containsKey(key)) player.addProperty(key, p.get(key));
        }
        JsonObject address = player.getAsJsonArray("tg_address").get(0).getAsJsonObject();
        for (String key : new String[]{"city", "street", "zipcode", "number"}) {
            if (p.containsKey(key)) address.addProperty(key, p.get(key));
        }
        return person(player, p.get("token"));
    }

    synchronized JsonObject playerInfo(Map<String, String> p) {
        JsonObject player = player(p);
        JsonObject event = event(p);
        JsonObject team = team(player, event);
        JsonObject d = event.getAsJsonObject("data");
        JsonObject data = new JsonObject();
        data.addProperty("event_name", str(d, "evnamedt"));
        data.addProperty("event_desc", str(d, "evcommentdt"));
        data.addProperty("name", str(team, "name"));
        data.addProperty("checkin_time", str(team, "checkin_time"));
        data.addProperty("punkte_gesamt", num(team, "points", 0));
        data.addProperty("platz", rank(team));
        data.addProperty("username", str(player, "username"));
        return data;
    }

    synchronized JsonObject statistics(Map<String, String> p) {
        JsonObject event = event(p);
        JsonObject own = team(player(p), event);
        JsonArray waypoints = event.getAsJsonArray("waypoints");
        int maxPoints = 0;
        for (JsonElement e : waypoints) maxPoints += num(e.getAsJsonObject(), "points", 0);
        List<JsonObject> all = teamsOf(eventId(event));
        Set<String> ids = new LinkedHashSet<>();
        ids.add(str(own, "id"));
        for (String id : p.getOrDefault("team_ids", "").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        JsonObject teamList = new JsonObject();
        for (String id : ids) {
            JsonObject t = find(teams, "id", id);
            if (t == null || !str(t, "event_id").equals(eventId(event))) continue;
            int[] counts = solutionCounts(t, waypoints);
            JsonObject entry = new JsonObject();
            entry.addProperty("name", str(t, "name"));
            entry.addProperty("team_id", num(t, "id", 0));
            entry.addProperty("rank", rank(t));
            entry.addProperty("total_points", num(t, "points", 0));
            entry.addProperty("correct", counts[0]);
            entry.addProperty("wrong", counts[1]);
            entry.addProperty("open", counts[2]);
            entry.addProperty("dist", t.has("dist") ? t.get("dist").getAsDouble() : 0.0);
            teamList.add(id, entry);
        }
        int[] counts = solutionCounts(own, waypoints);
        JsonObject data = new JsonObject();
        data.addProperty("own_team_id", num(own, "id", 0));
        data.addProperty("max_tasks", waypoints.size());
        data.addProperty("max_tasks_own_team", waypoints.size());
        data.addProperty("max_event_points", maxPoints);
        data.addProperty("max_event_points_own_team", maxPoints);
        data.addProperty("teams_gesamt", all.size());
        data.addProperty("teams_gesamt_in_stats", teamList.size());
        data.addProperty("punkte_gesamt", num(own, "points", 0));
        JsonObject solutions = new JsonObject();
        solutions.addProperty("correct", counts[0]);
        solutions.addProperty("wrong", counts[1]);
        solutions.addProperty("open", counts[2]);
        data.add("solutions_gesamt", solutions);
        data.add("team_list", teamList);
        return data;
    }

    /** correct (solved), wrong (failed), open waypoints of a team. */
    private static int[] solutionCounts(JsonObject team, JsonArray waypoints) {
        int correct = 0, wrong = 0;
        for (JsonElement e : waypoints) {
            int status = num(waypointState(team, e.getAsJsonObject()), "status", 1);
            if (status == 3) correct++;
            if (status == 4) wrong++;
        }
        return new int[]{correct, wrong, waypoints.size() - correct - wrong};
    }

    synchronized JsonObject setTeamName(Map<String, String> p) {
        JsonObject team = team(player(p), event(p));
        int wantChange = parseInt(p.getOrDefault("want_change", "1"), "want_change");
        String name = p.getOrDefault("teamname", "").trim();
        if (wantChange == 1 && name.isEmpty()) throw new ApiError(400, "teamname", "teamname_empty");
        if (wantChange == 1) team.addProperty("name", name);
        if (wantChange != 0) team.addProperty("name_asked", true);
        JsonObject data = new JsonObject();
        data.addProperty("teamname", str(team, "name"));
        data.addProperty("may_change_name", !team.has("name_asked"));
        return data;
    }

    synchronized JsonObject setTeamEmail(Map<String, String> p) {
        JsonObject team = team(player(p), event(p));
        JsonArray emails = new JsonArray();
        for (String email : p.getOrDefault("email", "").split(",")) {
            if (!email.trim().isEmpty()) emails.add(email.trim());
        }
        team.add("emails", emails);
        return new JsonObject();
    }

    synchronized JsonObject setTeamParticipants(Map<String, String> p) {
        JsonObject team = team(player(p), event(p));
        int count = parseInt(p.getOrDefault("nameCount", "0"), "nameCount");
        JsonArray names = new JsonArray();
        for (int i = 0; i < count; i++) {
            String name = p.get(i == 0 ? "name" : "name" + i);
            if (name != null) names.add(name);
        }
        team.add("participants", names);
        JsonObject data = new JsonObject();
        data.add("participants", names.deepCopy());
        return data;
    }

    // ---------------------------------------------------------------- events

    /** The data of an EventResponse, for the team (null: no team yet). */
    private JsonObject eventData(JsonObject event, JsonObject team) {
        JsonObject data = event.getAsJsonObject("data").deepCopy();
        data.addProperty("current_time", now(event));
        data.addProperty("baseUrl", serverUrl);
        if (team != null) {
            data.addProperty("team_id", num(team, "id", 0));
            data.addProperty("team_name", str(team, "name"));
            data.addProperty("checkin_time", str(team, "checkin_time"));
            data.addProperty("may_change_name", bool(data, "may_change_name") && !team.has("name_asked"));
            data.addProperty("may_add_participants", bool(data, "may_add_participants") && !team.has("participants"));
            data.addProperty("request_email", bool(data, "request_email") && !team.has("emails"));
        }
        return data;
    }

    synchronized JsonObject playerEvents(Map<String, String> p) {
        JsonObject player = player(p);
        boolean withPublic = "true".equals(p.get("public"));
        JsonArray list = new JsonArray();
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            if (hasEvent(player, event) || (withPublic && bool(event, "public"))) {
                JsonObject entry = new JsonObject();
                entry.add("data", eventData(event, findTeam(player, event)));
                list.add(entry);
            }
        }
        JsonObject data = new JsonObject();
        data.add("events", list);
        return data;
    }

    synchronized JsonObject checkInEvent(Map<String, String> p) {
        JsonObject player = player(p);
        JsonObject event = event(p);
        if (!hasEvent(player, event) && !bool(event, "public")) throw new ApiError(403, "eventId", "no_event_access");
        if (!hasEvent(player, event)) player.getAsJsonArray("events").add(parseInt(eventId(event), "eventId"));
        JsonObject team = team(player, event);
        if (str(team, "checkin_time").isEmpty()) team.addProperty("checkin_time", now(event));
        return eventData(event, team);
    }

    synchronized JsonObject readNewEvent(Map<String, String> p) {
        JsonObject player = player(p);
        String qr = p.getOrDefault("qr", "");
        JsonObject event;
        if (p.containsKey("microevent_id")) {
            event = event(p.get("microevent_id"));
        } else if ("emptyQR".equals(qr)) {
            event = null;
            for (JsonElement e : events) {
                if (bool(e.getAsJsonObject().getAsJsonObject("data"), "is_main_event")) event = e.getAsJsonObject();
            }
        } else {
            event = find(events, "qr", qr);
        }
        if (event == null) throw new ApiError(400, "qr", "no_event_found");
        if (!hasEvent(player, event)) player.getAsJsonArray("events").add(parseInt(eventId(event), "eventId"));
        return eventData(event, team(player, event));
    }

    synchronized JsonObject brandingFiles(Map<String, String> p) {
        String id = eventId(event(p));
        return fileList(files.brandingZip(id), "/caltelin/picture/branding/");
    }

    synchronized JsonObject offlineFiles(Map<String, String> p) {
        String id = eventId(event(p));
        return fileList(files.offlineZip(id), "/caltelin/picture/raetsel/");
    }

    private JsonObject fileList(String name, String folder) {
        JsonObject file = new JsonObject();
        file.addProperty("fname", name);
        file.addProperty("ffolder", folder);
        file.addProperty("fsize", files.get(name).length);
        file.addProperty("fwoher", serverUrl + "/files/" + name);
        JsonArray list = new JsonArray();
        list.add(file);
        JsonObject data = new JsonObject();
        data.add("fileList", list);
        return data;
    }

    synchronized JsonObject customCoins(Map<String, String> p) {
        JsonObject event = event(p);
        String size = p.getOrDefault("size", "110");
        Set<String> coins = new LinkedHashSet<>();
        for (JsonElement e : event.getAsJsonArray("waypoints")) coins.add(str(e.getAsJsonObject(), "tbild"));
        JsonArray list = new JsonArray();
        for (String coin : coins) list.add("/coins/" + size + "/" + coin + ".png");
        JsonObject data = new JsonObject();
        data.add("fileList", list);
        return data;
    }

    synchronized JsonObject highscore(Map<String, String> p) {
        JsonObject event = event(p);
        JsonObject own = team(player(p), event);
        JsonObject data = new JsonObject();
        data.addProperty("enabled", bool(event, "highscore_enabled"));
        data.add("you", highscoreEntry(own));
        JsonObject list = new JsonObject();
        for (JsonObject t : teamsOf(eventId(event))) list.add(str(t, "id"), highscoreEntry(t));
        data.add("teams", list);
        return data;
    }

    private JsonObject highscoreEntry(JsonObject team) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", num(team, "id", 0));
        entry.addProperty("platz", rank(team));
        entry.addProperty("name", str(team, "name"));
        entry.addProperty("punkte", String.valueOf(num(team, "points", 0)));
        return entry;
    }

    // ---------------------------------------------------------------- waypoints

    /** The team's state of a waypoint: status, used tries, answers, check-in/-out time. */
    private static JsonObject waypointState(JsonObject team, JsonObject waypoint) {
        if (!team.has("waypoints")) team.add("waypoints", new JsonObject());
        JsonObject all = team.getAsJsonObject("waypoints");
        String id = str(waypoint, "id");
        if (!all.has(id)) {
            JsonObject state = new JsonObject();
            state.addProperty("status", num(waypoint, "tstatus", 1));
            state.addProperty("used", 0);
            state.add("answers", new JsonArray());
            all.add(id, state);
        }
        return all.getAsJsonObject(id);
    }

    private static int triesLeft(JsonObject waypoint, JsonObject state) {
        int trials = num(waypoint, "trials", -1);
        return trials < 0 ? -1 : Math.max(0, trials - num(state, "used", 0));
    }

    private JsonObject waypoint(JsonObject event, Map<String, String> p) {
        String id = p.getOrDefault("waypointID", p.getOrDefault("waypointId", ""));
        JsonObject waypoint = find(event.getAsJsonArray("waypoints"), "id", id);
        if (waypoint == null) throw new ApiError(400, "waypointID", "no_waypoint_found");
        return waypoint;
    }

    private static void checkEventRunning(JsonObject event) {
        JsonObject d = event.getAsJsonObject("data");
        if (!bool(d, "active")) throw new ApiError(400, "eventId", "event_is_inactive");
        if (bool(d, "is_paused")) throw new ApiError(400, "eventId", "event_is_paused");
    }

    synchronized JsonObject allWaypoints(Map<String, String> p) {
        JsonObject event = event(p);
        JsonObject team = team(player(p), event);
        JsonObject list = new JsonObject();
        for (JsonElement e : event.getAsJsonArray("waypoints")) {
            JsonObject source = e.getAsJsonObject();
            JsonObject state = waypointState(team, source);
            JsonObject wp = source.deepCopy();
            wp.addProperty("tstatus", num(state, "status", 1));
            wp.addProperty("stat", num(source, "id", 0));
            wp.addProperty("tdose", num(source, "tdose", 1));
            wp.addProperty("trials", triesLeft(source, state));
            wp.addProperty("checkin_time", state.has("checkin_time") ? str(state, "checkin_time") : "0");
            wp.addProperty("checkout_time", state.has("checkout_time") ? str(state, "checkout_time") : "0");
            for (String key : new String[]{"password", "ar_id", "after_answer"}) {
                if (!wp.has(key)) wp.addProperty(key, "");
            }
            if (!wp.has("ibeacon_ids")) wp.add("ibeacon_ids", new JsonArray());
            if (!wp.has("bilder")) wp.add("bilder", new JsonArray());
            JsonObject quest = wp.getAsJsonObject("raetsel");
            if (quest != null) {
                quest.addProperty("raetsel_id", num(source, "raetsel_id", 0));
                quest.add("user_input", state.getAsJsonArray("answers").deepCopy());
                if (!quest.has("rabilder")) {
                    JsonObject images = new JsonObject();
                    images.add("task", new JsonArray());
                    images.add("descr", new JsonArray());
                    quest.add("rabilder", images);
                }
            }
            list.add(str(source, "id"), wp);
        }
        list.addProperty("baseUrl", serverUrl + "/caltelin/picture/raetsel/");
        list.addProperty("serverUrl", serverUrl);
        JsonObject data = new JsonObject();
        data.add("group", event.getAsJsonArray("groups").deepCopy());
        data.add("solution", new JsonArray());
        data.add("group_action", event.has("group_actions") ? event.getAsJsonArray("group_actions").deepCopy() : new JsonArray());
        data.add("eventwaypoints", list);
        return data;
    }

    synchronized JsonObject checkIn(Map<String, String> p) {
        JsonObject event = event(p);
        JsonObject team = team(player(p), event);
        checkEventRunning(event);
        JsonObject state = waypointState(team, waypoint(event, p));
        if (!state.has("checkin_time")) state.addProperty("checkin_time", p.getOrDefault("date", now(event)));
        JsonObject data = new JsonObject();
        data.addProperty("checkedIn", true);
        data.addProperty("status_id", num(event.getAsJsonObject("data"), "status_id", 3));
        return data;
    }

    /** The answers of a solve request: "solution" (joined by "\n\r"), else the keys of "input_json". */
    private static List<String> answers(Map<String, String> p) {
        List<String> answers = new ArrayList<>();
        if (p.containsKey("solution")) {
            for (String s : p.get("solution").split("\n\r")) {
                if (!s.trim().isEmpty()) answers.add(s.trim());
            }
        } else if (p.containsKey("input_json")) {
            JsonParser.parseString(p.get("input_json")).getAsJsonObject().keySet().forEach(answers::add);
        }
        return answers;
    }

    private static boolean isCorrect(JsonObject waypoint, List<String> answers) {
        JsonObject quest = waypoint.getAsJsonObject("raetsel");
        if (quest == null || num(waypoint, "raetsel_id", 0) == 0) return true; // info waypoint: passing it solves it
        Set<String> correct = new LinkedHashSet<>();
        quest.getAsJsonArray("lsg_correct").forEach(e -> correct.add(e.getAsString().trim().toLowerCase(Locale.ROOT)));
        if (!str(quest, "ar_sol_id").isEmpty()) correct.add(str(quest, "ar_sol_id").toLowerCase(Locale.ROOT));
        Set<String> given = answers.stream().map(a -> a.toLowerCase(Locale.ROOT)).collect(Collectors.toCollection(LinkedHashSet::new));
        switch (num(quest, "ralsgtyp", 0)) {
            case 1: // multiple choice: exactly the correct choices
                return correct.isEmpty() ? !given.isEmpty() : given.equals(correct);
            case 2: case 4: case 5: case 6: case 7: // photo, open, video, open mc, voting: any answer
                return !given.isEmpty();
            default: // text, QR, AR, script: one of the solutions
                return given.stream().anyMatch(correct::contains);
        }
    }

    synchronized JsonObject solve(Map<String, String> p) {
        JsonObject event = event(p);
        JsonObject team = team(player(p), event);
        checkEventRunning(event);
        JsonObject waypoint = waypoint(event, p);
        JsonObject state = waypointState(team, waypoint);
        int status = num(state, "status", 1);
        if (status == 3 || status == 4) throw new ApiError(400, "waypointID", "cant_play_again");
        List<String> answers = answers(p);
        boolean correct = isCorrect(waypoint, answers);
        state.addProperty("used", num(state, "used", 0) + 1);
        JsonArray stored = new JsonArray();
        answers.forEach(stored::add);
        state.add("answers", stored);
        if (!state.has("checkin_time")) state.addProperty("checkin_time", p.getOrDefault("date", now(event)));
        if (correct) {
            state.addProperty("status", 3);
            team.addProperty("points", num(team, "points", 0) + num(waypoint, "points", 0));
        } else if (triesLeft(waypoint, state) == 0) {
            state.addProperty("status", 4);
        }
        if (num(state, "status", 1) != 1) state.addProperty("checkout_time", p.getOrDefault("date", now(event)));
        JsonObject data = new JsonObject();
        data.addProperty("correct", correct);
        data.addProperty("status", num(state, "status", 1));
        data.addProperty("answers_str", String.join("\n\r", answers));
        data.addProperty("wp_id", num(waypoint, "id", 0));
        data.addProperty("tries", triesLeft(waypoint, state));
        data.addProperty("message", "");
        return data;
    }

    /** appfileupload/upload and uploadvideo: keeps the file; a solution file is kept with the team's waypoint. */
    synchronized JsonObject upload(Map<String, String> p, String fileName, byte[] content) {
        JsonObject player = player(p);
        if (content == null) throw new ApiError(400, "file", "no_file");
        String stored = files.put("upload_" + (nextId++) + "_" + fileName, content);
        if ("1".equals(p.get("isSolutionImage"))) {
            JsonObject event = event(p);
            JsonObject state = waypointState(team(player, event), waypoint(event, p));
            state.addProperty("media", stored);
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- gallery

    private JsonObject galleryEvent(Map<String, String> p) {
        JsonObject event = event(p);
        String token = p.get("event_token");
        if (token != null && !token.isEmpty() && !token.equals("gallery-" + eventId(event))) {
            throw new ApiError(400, "event_token", "no_event_access");
        }
        return event;
    }

    private List<JsonObject> images(String eventId, boolean deleted) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : galleryImages) {
            JsonObject image = e.getAsJsonObject();
            if (str(image, "event_id").equals(eventId) && bool(image, "deleted") == deleted) list.add(image);
        }
        return list;
    }

    private JsonObject imageJson(JsonObject image, JsonObject player) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"image_id", "imageCaption", "timeStampUtc", "uri", "uriThumb", "reported", "author_id", "width", "height"}) {
            json.add(key, image.get(key));
        }
        JsonArray likes = image.getAsJsonArray("likes");
        json.addProperty("likes", likes.size());
        json.addProperty("liked", player != null && likes.contains(player.get("ID")));
        int comments = 0;
        for (JsonElement c : galleryComments) {
            if (str(c.getAsJsonObject(), "image_id").equals(str(image, "image_id"))) comments++;
        }
        json.addProperty("commentsCount", comments);
        return json;
    }

    private JsonObject image(String id) {
        JsonObject image = find(galleryImages, "image_id", id.trim());
        if (image == null) throw new ApiError(400, "fotoId", "no_image_found");
        return image;
    }

    synchronized JsonObject galleryCheckIn(Map<String, String> p) {
        JsonObject event = galleryEvent(p);
        JsonObject d = event.getAsJsonObject("data");
        String id = eventId(event);
        int likes = 0;
        for (JsonObject image : images(id, false)) likes += image.getAsJsonArray("likes").size();
        JsonObject data = new JsonObject();
        data.addProperty("event_id", parseInt(id, "eventId"));
        data.addProperty("evnamedt", str(d, "evnamedt"));
        data.addProperty("evcommentdt", str(d, "evcommentdt"));
        data.addProperty("baseUrl", serverUrl);
        data.addProperty("current_time_utc", ZonedDateTime.now(ZoneId.of("UTC")).format(DATE_TIME));
        data.addProperty("eventmanager_id", 0);
        data.addProperty("event_token", "gallery-" + id);
        data.addProperty("gallery_image", "gallery/gallery_title.png");
        data.addProperty("gallery_image_thumb", "gallery/gallery_title.png");
        data.addProperty("logo_image", "gallery/gallery_logo.png");
        data.addProperty("ic", images(id, false).size());
        data.addProperty("icn", 0);
        data.addProperty("icd", images(id, true).size());
        data.addProperty("cc", galleryComments.size());
        data.addProperty("cd", 0);
        data.addProperty("ilc", likes);
        data.addProperty("iln", 0);
        data.addProperty("share_url", "");
        data.addProperty("share_qr", "");
        JsonObject options = event.getAsJsonObject("gallery");
        for (String key : new String[]{"opt_photo", "opt_gallery", "opt_comment", "opt_photo_like", "opt_share_gallery", "opt_share", "opt_user_only", "opt_verify"}) {
            data.addProperty(key, bool(options, key));
        }
        return data;
    }

    synchronized JsonObject galleryUsers(Map<String, String> p) {
        galleryEvent(p);
        JsonArray list = new JsonArray();
        for (JsonElement e : players) {
            JsonObject user = new JsonObject();
            user.addProperty("pid", num(e.getAsJsonObject(), "ID", 0));
            user.addProperty("name", str(e.getAsJsonObject(), "username"));
            user.addProperty("role", 0);
            list.add(user);
        }
        JsonObject data = new JsonObject();
        data.add("userlist", list);
        return data;
    }

    synchronized JsonObject galleryPhotos(Map<String, String> p) {
        String id = eventId(galleryEvent(p));
        JsonObject player = playerByToken(p.get("token"));
        JsonArray fresh = new JsonArray();
        JsonArray deleted = new JsonArray();
        images(id, false).forEach(i -> fresh.add(imageJson(i, player)));
        images(id, true).forEach(i -> deleted.add(imageJson(i, player)));
        JsonObject data = new JsonObject();
        data.add("new", fresh);
        data.add("deleted", deleted);
        return data;
    }

    synchronized JsonObject galleryUpload(Map<String, String> p, String fileName, byte[] content) {
        String eventId = eventId(galleryEvent(p));
        JsonObject player = player(p);
        if (content == null) throw new ApiError(400, "file", "no_file");
        int id = nextId++;
        String stored = files.put("gallery_" + id + "_" + fileName, content);
        int[] size = StandInFiles.imageSize(content);
        JsonObject image = new JsonObject();
        image.addProperty("event_id", eventId);
        image.addProperty("image_id", id);
        image.addProperty("imageCaption", p.getOrDefault("caption", ""));
        image.addProperty("timeStampUtc", p.getOrDefault("timestamp", ZonedDateTime.now(ZoneId.of("UTC")).format(DATE_TIME)));
        // relative to the event's baseUrl, which the app puts in front as it is
        image.addProperty("uri", "/gallery/" + stored);
        image.addProperty("uriThumb", "/gallery/" + stored);
        image.addProperty("reported", "true".equals(p.get("reported")));
        image.addProperty("author_id", num(player, "ID", 0));
        image.addProperty("width", size[0]);
        image.addProperty("height", size[1]);
        image.add("likes", new JsonArray());
        galleryImages.add(image);
        JsonArray fresh = new JsonArray();
        fresh.add(imageJson(image, player));
        JsonObject data = new JsonObject();
        data.add("new", fresh);
        data.add("deleted", new JsonArray());
        return data;
    }

    synchronized JsonObject galleryLike(Map<String, String> p, boolean like) {
        galleryEvent(p);
        JsonObject player = player(p);
        JsonArray likes = image(p.getOrDefault("fotoId", "")).getAsJsonArray("likes");
        likes.remove(player.get("ID"));
        if (like) likes.add(player.get("ID"));
        return new JsonObject();
    }

    private List<JsonObject> imagesOf(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        String ids = p.containsKey("fotoIds") ? p.get("fotoIds") : p.getOrDefault("fotoId", "");
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) list.add(image(id));
        }
        return list;
    }

    synchronized JsonObject galleryReport(Map<String, String> p, boolean report) {
        galleryEvent(p);
        imagesOf(p).forEach(i -> i.addProperty("reported", report));
        return new JsonObject();
    }

    synchronized JsonObject galleryDelete(Map<String, String> p) {
        galleryEvent(p);
        JsonObject player = player(p);
        for (JsonObject image : imagesOf(p)) {
            if (num(image, "author_id", 0) != num(player, "ID", 0)) throw new ApiError(403, "fotoId", "no_permission");
            image.addProperty("deleted", true);
        }
        return new JsonObject();
    }

    private JsonObject comments(String imageId) {
        JsonArray list = new JsonArray();
        for (JsonElement c : galleryComments) {
            if (str(c.getAsJsonObject(), "image_id").equals(imageId)) list.add(c.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("commentlist", list);
        return data;
    }

    synchronized JsonObject galleryComments(Map<String, String> p) {
        galleryEvent(p);
        return comments(str(image(p.getOrDefault("fotoId", "")), "image_id"));
    }

    synchronized JsonObject galleryComment(Map<String, String> p) {
        galleryEvent(p);
        JsonObject player = player(p);
        JsonObject image = image(p.getOrDefault("fotoId", ""));
        if (p.getOrDefault("comment", "").trim().isEmpty()) throw new ApiError(400, "comment", "comment_empty");
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", nextId++);
        comment.addProperty("image_id", num(image, "image_id", 0));
        comment.addProperty("comment", p.get("comment"));
        comment.addProperty("author_id", num(player, "ID", 0));
        comment.addProperty("reported", false);
        comment.addProperty("timeStampUtc", p.getOrDefault("timestamp", ZonedDateTime.now(ZoneId.of("UTC")).format(DATE_TIME)));
        galleryComments.add(comment);
        // the new comment itself: the app adds the first comment of the answer to those it shows
        return comment.deepCopy();
    }
}
