/*
 * Stand-in for the app's JSON backend (and for its storage and account links), which can't be had
 * here: a small HTTP server on loopback. start() points the app at it through the system property
 * valvotra.backend. Every POST is dispatched on its type_action and answered from what the server
 * has stored: users, stations, cleaning records, support tickets, and the notices, how-to items and
 * policy of backend-content.json, by locale. It also keeps the S3 stand-in's objects under /s3/ and
 * confirms accounts through the links the sign-in stand-in mails (/confirm).
 */
package com.valvotra.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    private static final String OK = "{\"RESULT\":\"OK\"}";
    private static final String[] META = {"type_action", "FROM", "METHOD", "EXCUTION", "PLATFORM"};

    private final HttpServer server;
    private final JsonObject content;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> stations = new HashMap<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private final Map<String, byte[]> objects = new HashMap<>();

    private Backend() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/host/backend-content.json"), StandardCharsets.UTF_8)) {
            content = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("valvotra.backend", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static Backend start() throws IOException {
        return new Backend();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> tickets() {
        return new ArrayList<>(tickets);
    }

    public synchronized JsonObject user(String userId) {
        return users.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] reply;
        synchronized (this) {
            // Answers the upload with a JSON body, whereas S3 answers a successful PUT with an
            // empty body and an ETag header.
            if (path.startsWith("/s3/") && exchange.getRequestMethod().equals("PUT")) {
                objects.put(path, body);
                reply = OK.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/s3/")) {
                reply = objects.get(path);
                // Every object is served as image/jpeg whatever was uploaded; S3 returns the
                // Content-Type stored with the object, and for a missing key a 404 with an XML
                // NoSuchKey error body rather than an empty one.
                type = "image/jpeg";
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            } else if (path.equals("/confirm")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                boolean confirmed = UserPool.confirm(query.get("user"), query.get("code"));
                status = confirmed ? 200 : 400;
                type = "text/plain; charset=utf-8";
                reply = (confirmed ? "Your account is confirmed." : "This link is not valid.").getBytes(StandardCharsets.UTF_8);
            } else {
                reply = dispatch(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject())
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Copies the request's fields, less the ones that only say what to do. */
    private static void merge(JsonObject into, JsonObject request) {
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            into.add(field.getKey(), field.getValue());
        }
        for (String key : META) {
            into.remove(key);
        }
    }

    String dispatch(JsonObject request) {
        String action = str(request, "type_action");
        String userId = str(request, "USER_ID");
        JsonObject user = userId == null ? null : users.get(userId);
        switch (action == null ? "" : action) {
            case "APP_USER":
                return appUser(request, userId, user);
            case "APP_PUSH":
                if (user == null) {
                    return "202";
                }
                if ("U".equals(str(request, "METHOD"))) {
                    user.add("PUSH_AGREED", request.get("PUSH_AGREED"));
                    user.add("PUSH_AGREED_SC", request.get("PUSH_AGREED_SC"));
                } else {
                    user.addProperty("DEVICE_TOKEN", str(request, "DEVICE_TOKEN"));
                }
                return OK;
            case "APP_0":
                return station(request, userId, user);
            case "APP_1": {
                JsonObject station = stationOf(userId);
                if (station == null) {
                    return "203";
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("VALVOTRA_UDID_S", str(station, "VALVOTRA_UDID_S"));
                reply.addProperty("S_FW_VERSION", str(station, "S_FW_VERSION"));
                reply.addProperty("S_CLEAN_TIMESET", str(station, "S_CLEAN_TIMESET"));
                return reply.toString();
            }
            case "APP_2":
                return records(userId, request.has("LIMIT") ? request.get("LIMIT").getAsInt() : Integer.MAX_VALUE);
            case "APP_3":
            case "APP_4":
            case "APP_6":
                return items(action, str(request, "LOCALE"));
            case "APP_5": {
                JsonObject ticket = new JsonObject();
                merge(ticket, request);
                tickets.add(ticket);
                return OK;
            }
            case "6":
            case "7":
            case "8":
                return command(action, request, userId);
            default:
                return "502";
        }
    }

    private String appUser(JsonObject request, String userId, JsonObject user) {
        switch (String.valueOf(str(request, "METHOD"))) {
            case "R":
                if (user == null) {
                    return "202";
                }
                JsonObject reply = user.deepCopy();
                reply.addProperty("USER_ID", userId);
                return reply.toString();
            case "C":
                user = new JsonObject();
                user.addProperty("PUSH_AGREED_SC", true);
                merge(user, request);
                users.put(userId, user);
                return OK;
            case "U":
                if (user == null) {
                    return "202";
                }
                merge(user, request);
                return OK;
            case "D":
                if (user == null) {
                    return "202";
                }
                users.remove(userId);
                stations.values().removeIf(s -> userId.equals(str(s, "USER_ID")));
                records.removeIf(r -> userId.equals(str(r, "USER_ID")));
                UserPool.delete(str(request, "COGNITO_USERNAME"));
                return OK;
            default:
                return "502";
        }
    }

    private JsonObject stationOf(String userId) {
        for (JsonObject station : stations.values()) {
            if (userId != null && userId.equals(str(station, "USER_ID"))) {
                return station;
            }
        }
        return null;
    }

    private String station(JsonObject request, String userId, JsonObject user) {
        String execution = String.valueOf(str(request, "EXCUTION"));
        if (execution.equals("INIT")) {
            JsonObject station = new JsonObject();
            station.addProperty("S_CLEAN_TIMESET", "180");
            merge(station, request);
            stations.put(str(request, "VALVOTRA_UDID_S"), station);
            if (user != null) {
                user.addProperty("VALVOTRA_UDID_S", str(request, "VALVOTRA_UDID_S"));
                user.addProperty("VALVOTRA_UDID_C", str(request, "VALVOTRA_UDID_C"));
            }
            return OK;
        }
        JsonObject station = stationOf(userId);
        if (station == null) {
            return "203";
        }
        if (execution.equals("CHANGE")) {
            station.addProperty("S_FW_VERSION", str(request, "S_FW_VERSION"));
            return OK;
        }
        if (execution.equals("DEINIT")) {
            stations.remove(str(station, "VALVOTRA_UDID_S"));
            if (user != null) {
                user.addProperty("VALVOTRA_UDID_S", "");
                user.addProperty("VALVOTRA_UDID_C", "");
            }
            return OK;
        }
        return "502";
    }

    /** "6" sets the cleaning time, "7" starts a cleaning and "8" stops it, closing a record. */
    private String command(String action, JsonObject request, String userId) {
        JsonObject station = stations.get(String.valueOf(str(request, "VALVOTRA_UDID_S")));
        if (station == null || userId == null || !userId.equals(str(station, "USER_ID"))) {
            return "203";
        }
        long timestamp = request.has("TIMESTAMP") ? request.get("TIMESTAMP").getAsLong() : System.currentTimeMillis() / 1000;
        if (action.equals("6")) {
            station.addProperty("S_CLEAN_TIMESET", str(request, "S_CLEAN_TIMESET"));
        } else if (action.equals("7")) {
            station.addProperty("C_CLEAN_ON_TIME", timestamp);
        } else if (station.has("C_CLEAN_ON_TIME")) {
            JsonObject record = new JsonObject();
            record.addProperty("UPDATE_TIME", timestamp);
            record.addProperty("C_CLEAN_ON_TIME", station.get("C_CLEAN_ON_TIME").getAsLong());
            record.addProperty("C_CLEAN_OFF_TIME", timestamp);
            record.addProperty("VALVOTRA_UDID_S", str(station, "VALVOTRA_UDID_S"));
            record.addProperty("VALVOTRA_UDID_C", str(station, "VALVOTRA_UDID_C"));
            record.addProperty("USER_ID", userId);
            records.add(record);
            station.remove("C_CLEAN_ON_TIME");
        }
        return OK;
    }

    private String records(String userId, int limit) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject record : records) {
            if (record.get("USER_ID").getAsString().equals(userId)) {
                mine.add(record);
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("UPDATE_TIME").getAsLong(), a.get("UPDATE_TIME").getAsLong()));
        JsonArray reply = new JsonArray();
        for (JsonObject record : mine.subList(0, Math.min(limit, mine.size()))) {
            reply.add(record);
        }
        return reply.toString();
    }

    /** The items of a content kind for the locale; a locale with none gets the English ones. */
    private String items(String kind, String locale) {
        JsonObject byLocale = content.getAsJsonObject(kind);
        JsonArray items = locale != null && byLocale.has(locale) ? byLocale.getAsJsonArray(locale) : byLocale.getAsJsonArray("en-US");
        JsonObject reply = new JsonObject();
        reply.add("Items", items);
        return reply.toString();
    }
}
