/*
 * Stand-in for the game's server, for tests and the local launcher. It answers the app's HTTP requests
 * (POST <url>/<path>/gametype/1/, form-encoded or multipart) from stand-in-data.json and the game state,
 * serves the files that it names for download (GET) and runs the websocket (StandInSocket).
 * Start with StandInServer.start(18080, 18081) (the app's target_server_url / target_websocket_uri), stop with stop().
 */
package com.caltelin.tabgame.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class StandInServer {

    /** A request that the server received: its path (e.g. "appwaypoint/solve"), parameters and uploaded file name. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final String fileName;

        Request(String path, Map<String, String> params, String fileName) {
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            return path + " " + params + (fileName == null ? "" : " file=" + fileName);
        }
    }

    private interface Upload {
        JsonObject answer(Map<String, String> params, String fileName, byte[] content);
    }

    private final StandInState state;
    private final int httpPort;
    private final int wsPort;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final StandInSocket socket;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<String> downloads = new CopyOnWriteArrayList<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> endpoints = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Set<String> refused = ConcurrentHashMap.newKeySet();

    private StandInServer(int httpPort, int wsPort, StandInState state) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        this.state = state;
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        StandInState s = state;
        endpoints.put("appuser/login", s::login);
        endpoints.put("appuser/qrlogin", s::qrLogin);
        endpoints.put("appuser/register", s::register);
        endpoints.put("appuser/requestpasswordreset", s::requestPasswordReset);
        endpoints.put("appuser/updatepw", s::updatePassword);
        endpoints.put("appuser/getplayer", s::getPlayer);
        endpoints.put("appuser/updateuser", s::updateUser);
        endpoints.put("appuser/getplayerinfo", s::playerInfo);
        endpoints.put("appuser/getplayerstats", s::statistics);
        endpoints.put("appuser/setteamname", s::setTeamName);
        endpoints.put("appuser/setteammail", s::setTeamEmail);
        endpoints.put("appuser/createparticipants", s::setTeamParticipants);
        endpoints.put("appuser/readnewevent", s::readNewEvent);
        endpoints.put("appevent/getplayerevents", s::playerEvents);
        endpoints.put("appevent/checkinevent", s::checkInEvent);
        endpoints.put("appevent/getbranding", s::brandingFiles);
        endpoints.put("appevent/getofflinedata", s::offlineFiles);
        endpoints.put("appevent/getcustomspoticons", s::customCoins);
        endpoints.put("apphighscore/getnewhighscore", s::highscore);
        endpoints.put("appwaypoint/getallwaypoints", s::allWaypoints);
        endpoints.put("appwaypoint/checkin", s::checkIn);
        endpoints.put("appwaypoint/solve", s::solve);
        endpoints.put("appfotoevents/checkin", s::galleryCheckIn);
        endpoints.put("appusers/get", s::galleryUsers);
        endpoints.put("appfotos/get", s::galleryPhotos);
        endpoints.put("appfoto/like", p -> s.galleryLike(p, true));
        endpoints.put("appfoto/unlike", p -> s.galleryLike(p, false));
        endpoints.put("appfotos/report", p -> s.galleryReport(p, true));
        endpoints.put("appfotos/unreport", p -> s.galleryReport(p, false));
        endpoints.put("appfoto/delete", s::galleryDelete);
        endpoints.put("appfotos/delete", s::galleryDelete);
        endpoints.put("appfotocomments/get", s::galleryComments);
        endpoints.put("appfotocomments/create", s::galleryComment);
        uploads.put("appfileupload/upload", s::upload);
        uploads.put("appfileupload/uploadvideo", s::upload);
        uploads.put("appfoto/upload", s::galleryUpload);

        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        socket = new StandInSocket(new InetSocketAddress(loopback, wsPort), state);
    }

    /** Starts the HTTP server and the websocket, both on the loopback address. */
    public static StandInServer start(int httpPort, int wsPort) throws IOException, InterruptedException {
        return start(new StandInServer(httpPort, wsPort, new StandInState("http://localhost:" + httpPort)));
    }

    /** Starts the stopped server again on its ports with its game state: players stay logged in, as at a server restart. */
    public StandInServer startAgain() throws IOException, InterruptedException {
        return start(new StandInServer(httpPort, wsPort, state));
    }

    private static StandInServer start(StandInServer server) throws IOException, InterruptedException {
        server.http.start();
        server.socket.startAndWait();
        return server;
    }

    public void stop() throws InterruptedException {
        socket.stop(1000);
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- hooks for tests

    /** The HTTP requests received so far, oldest first. */
    public List<Request> receivedRequests() {
        return new ArrayList<>(requests);
    }

    /** The paths of the files downloaded (GET) so far, oldest first. */
    public List<String> downloads() {
        return new ArrayList<>(downloads);
    }

    /** The websocket frames received so far, oldest first. */
    public List<JsonObject> receivedFrames() {
        return socket.receivedFrames();
    }

    /** Sends a frame ({"type": ..., "message": ...}) to every connected app. */
    public void pushFrame(JsonObject frame) {
        socket.pushToAll(frame);
    }

    /** An operator call to a team: kept for opcall_all and sent to the team's connections as an "opcall" frame. */
    public void operatorCall(int teamId, String text) {
        socket.operatorCall(teamId, text);
    }

    /** Another team opens a chat room with the given teams (it is sent as "chat_create" to the members); answers its token. */
    public String createRoom(String chatName, int... teamIds) {
        return socket.createRoom(chatName, teamIds);
    }

    /** Flags the player's password as invalid: the next login asks the app to update it. */
    public void flagInvalidPassword(String email) {
        state.flagInvalidPassword(email, true);
    }

    /** Answers the next request to the path (e.g. "appuser/setteamname") with an error (400), as a server that refuses it. */
    public void refuseNext(String path) {
        refused.add(path);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                downloads.add(path);
                byte[] file = state.files.forPath(path);
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            String endpoint = path.replaceAll("^/+", "").replaceAll("/gametype/[^/]*/?$", "").replaceAll("/+$", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> fileParts = new HashMap<>();
            String fileName = null;
            if (contentType.startsWith("multipart/form-data")) {
                fileName = parseMultipart(body, contentType, params, fileParts);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            requests.add(new Request(endpoint, params, fileName));
            JsonObject data;
            try {
                Function<Map<String, String>, JsonObject> answer = endpoints.get(endpoint);
                Upload upload = uploads.get(endpoint);
                if (refused.remove(endpoint)) {
                    throw new StandInState.ApiError(400, "path", "refused");
                } else if (answer != null) {
                    data = answer.apply(params);
                } else if (upload != null) {
                    String name = fileName != null ? fileName : params.getOrDefault("filename", "file");
                    data = upload.answer(params, name, fileParts.get("file"));
                } else {
                    throw new StandInState.ApiError(404, "path", "unknown_endpoint");
                }
            } catch (StandInState.ApiError e) {
                JsonObject errors = new JsonObject();
                errors.addProperty(e.field, e.getMessage());
                JsonObject json = new JsonObject();
                json.add("errors", errors);
                sendJson(exchange, e.status, json);
                return;
            }
            JsonObject json = new JsonObject();
            json.add("data", data);
            sendJson(exchange, 200, json);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonArray errors = new JsonArray();
            errors.add("error");
            JsonObject json = new JsonObject();
            json.add("errors", errors);
            sendJson(exchange, 500, json);
        }
    }

    private static void parseForm(String body, Map<String, String> params) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Reads the text parts into params and file parts into files; answers the uploaded file's name. */
    private static String parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps every byte as one char, so the file bytes come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String fileName = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(headers, "name");
            String partFileName = attribute(headers, "filename");
            if (name == null) continue;
            if (partFileName != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                fileName = partFileName;
            } else {
                params.put(name, content);
            }
        }
        return fileName;
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Local launcher: runs the stand-in on the app's ports until the process is ended. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        StandInServer server = start(httpPort, wsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.stop();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }));
        System.out.println("Stand-in server on http://localhost:" + httpPort + " and ws://localhost:" + wsPort);
    }
}
