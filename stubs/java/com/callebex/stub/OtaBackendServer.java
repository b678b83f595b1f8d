// Stand-in for the OTA backend (the outside server the Callebex SDK talks to): a small HTTP server on
// 127.0.0.1 keeping sessions, keys and uploaded logs in memory; every answer is computed from the requests.
package com.callebex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Routes: POST sessions, GET keys, GET keys/{id}, POST keys, PUT keys/{id}, POST keys/{id}/enable,
 * POST keys/{id}/tokens, POST keys/{id}/end, POST logs. All but sessions need the session's bearer token.
 */
public final class OtaBackendServer {
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<String> sessions = new ArrayList<>();
    private final Map<Long, JsonObject> keys = new LinkedHashMap<>();
    /** Every log action uploaded, and every end-key body, in arrival order. */
    public final List<JsonObject> logs = new ArrayList<>();
    public final List<JsonObject> endedKeys = new ArrayList<>();
    private long nextId = 1000;
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns the base URL to give the SDK. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A key the fleet owner issued to this user; not enabled until the SDK enables it. */
    public synchronized void addKey(long otaId, String extId, String vehicleName, boolean singleShotSecurity) {
        JsonObject key = new JsonObject();
        key.addProperty("otaId", otaId);
        key.addProperty("extId", extId);
        key.addProperty("enabled", false);
        key.addProperty("singleShotSecurity", singleShotSecurity);
        key.addProperty("counter", 1L);
        key.addProperty("vehicleName", vehicleName);
        key.addProperty("securityKey", hex(16));
        key.add("virtualKeys", virtualKeys(singleShotSecurity ? 3 : 1));
        keys.put(otaId, key);
    }

    /** The fleet owner fits the key's vehicle box: it accepts the key's first virtual key at its counter. */
    public synchronized void provision(VehicleBox box, long otaId) {
        JsonObject key = keys.get(otaId);
        JsonObject virtualKey = key.getAsJsonArray("virtualKeys").get(0).getAsJsonObject();
        box.provision(virtualKey.get("keyPartOne").getAsString(), virtualKey.get("keyPartTwo").getAsString(),
                key.get("counter").getAsLong());
    }

    /** The fleet owner takes a key back: it leaves the user's list. */
    public synchronized void removeKey(long otaId) {
        keys.remove(otaId);
    }

    private JsonArray virtualKeys(int n) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < n; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("keyPartOne", hex(16));
            v.addProperty("keyPartTwo", hex(16));
            out.add(v);
        }
        return out;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        JsonObject body = readBody(ex.getRequestBody());
        if (path[0].equals("sessions") && method.equals("POST")) {
            String token = UUID.randomUUID().toString();
            sessions.add(token);
            JsonObject reply = new JsonObject();
            reply.addProperty("token", token);
            send(ex, 200, reply);
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !sessions.contains(auth.replace("Bearer ", ""))) {
            send(ex, 401, error("ERROR_SDK_NOT_AUTHENTICATED"));
            return;
        }
        if (path[0].equals("logs") && method.equals("POST")) {
            for (JsonElement a : body.getAsJsonArray("actions")) {
                logs.add(a.getAsJsonObject());
            }
            send(ex, 200, new JsonObject());
            return;
        }
        if (!path[0].equals("keys")) {
            send(ex, 404, error("ERROR_SDK_OBJECT_NOT_FOUND"));
            return;
        }
        if (path.length == 1) {
            if (method.equals("GET")) {
                send(ex, 200, gson.toJsonTree(new ArrayList<>(keys.values())));
            } else {
                // A created key takes the requested external id and the next free OTA id.
                long id = nextId++;
                addKey(id, body.has("extId") ? body.get("extId").getAsString() : null, null, false);
                send(ex, 201, keys.get(id));
            }
            return;
        }
        JsonObject key = keys.get(Long.parseLong(path[1]));
        if (key == null) {
            send(ex, 404, error("ERROR_SDK_OBJECT_NOT_FOUND"));
            return;
        }
        String action = path.length > 2 ? path[2] : "";
        switch (method + " " + action) {
            case "GET ":
                break;
            case "PUT ":
                // The sent fields replace the stored ones; the key keeps the id of its path.
                for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                    if (!field.getKey().equals("otaId")) {
                        key.add(field.getKey(), field.getValue());
                    }
                }
                break;
            case "POST tokens":
                // Fresh virtual keys; the counter moves on so the box refuses the old tokens.
                key.add("virtualKeys", virtualKeys(key.get("singleShotSecurity").getAsBoolean() ? 3 : 1));
                key.addProperty("counter", key.get("counter").getAsLong() + 1);
                break;
            case "POST enable":
                key.addProperty("enabled", true);
                break;
            case "POST end":
                endedKeys.add(body);
                keys.remove(key.get("otaId").getAsLong());
                key.addProperty("enabled", false);
                break;
            default:
                send(ex, 404, error("ERROR_SDK_OBJECT_NOT_FOUND"));
                return;
        }
        send(ex, 200, key);
    }

    private JsonObject readBody(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject o = s.hasNext() ? gson.fromJson(s.next(), JsonObject.class) : null;
            return o == null ? new JsonObject() : o;
        }
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private void send(HttpExchange ex, int status, JsonElement reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
