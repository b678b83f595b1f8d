package stubs.kaas;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the KaaS backend (mobilevkapi and syncgateway routes), run on 127.0.0.1 for the
 * tests: state in memory, answers built from what it was sent. When credentials are registered,
 * each request must carry x-kaas-apikey and an x-kaas-signature computed as the SDK's
 * SigningInterceptor does (HMAC-SHA512 over "apiKey+METHOD+host+path+body", the path without
 * "/mobilevkapi" and "/1/syncgateway"); otherwise it answers 401. The SDK reaches it through
 * RestApi.baseUrl(url()).
 */
public final class KaasServer {

    private final HttpServer server;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, JsonObject> virtualKeys = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> ecuMessages = new HashMap<>();
    /** ECU commands the mobile uploaded, in arrival order. */
    public final List<JsonObject> uploadedCommands = new ArrayList<>();
    /** Push token of the client device, as last sent. */
    public volatile String pushToken;
    private final String publicKey;
    private long nextSerial = 1;

    public KaasServer() throws Exception {
        publicKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic().getEncoded());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL to hand to the SDK. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addCredentials(String apiKey, String secret) {
        secrets.put(apiKey, secret);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!secrets.isEmpty() && !signatureValid(ex, method, path, body)) {
                send(ex, 401, status(401, "invalid signature"));
                return;
            }
            Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
            String[] p = path.split("/");
            if (path.equals("/mobilevkapi/1/virtualkeys") && method.equals("GET")) {
                JsonObject o = new JsonObject();
                JsonArray list = new JsonArray();
                virtualKeys.values().forEach(list::add);
                o.add("virtual_keys", list);
                send(ex, 200, o);
            } else if (path.equals("/mobilevkapi/1/virtualkeys") && method.equals("POST")) {
                JsonObject key = JsonParser.parseString(body).getAsJsonObject();
                key.addProperty("serial_number", nextSerial++);
                key.addProperty("version", 1);
                key.addProperty("ecu_message_version", 1);
                key.addProperty("bluetooth_name", "KAAS-" + key.get("shared_device_id").getAsString());
                virtualKeys.put(key.get("id").getAsString(), key);
                // The backend prepares the message that installs the key in its box.
                addEcuMessage(key.get("shared_device_id").getAsString(), key.get("id").getAsString().getBytes(StandardCharsets.UTF_8));
                send(ex, 200, wrap("virtual_key", key));
            } else if (p.length == 5 && path.startsWith("/mobilevkapi/1/virtualkeys/") && method.equals("PUT")) {
                JsonObject key = virtualKeys.get(p[4]);
                if (key == null) {
                    send(ex, 404, status(404, "virtual key not found"));
                    return;
                }
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    if (!e.getKey().equals("id")) {
                        key.add(e.getKey(), e.getValue());
                    }
                }
                send(ex, 200, wrap("virtual_key", key));
            } else if (p.length == 6 && p[5].equals("revoke") && method.equals("POST")) {
                boolean removed = virtualKeys.remove(p[4]) != null;
                send(ex, removed ? 200 : 404, status(removed ? 0 : 404, removed ? "revoked" : "virtual key not found"));
            } else if (path.equals("/mobilevkapi/1/clientdevices") && method.equals("PUT")) {
                pushToken = JsonParser.parseString(body).getAsJsonObject().get("push_token").getAsString();
                send(ex, 200, status(0, "updated"));
            } else if (path.equals("/mobilevkapi/1/middlewarepublickey")) {
                JsonObject o = status(0, "ok");
                o.addProperty("public_key", publicKey);
                send(ex, 200, o);
            } else if (path.equals("/mobilevkapi/1/servertime")) {
                JsonObject o = status(0, "ok");
                o.addProperty("timestamp", new DateTime().toString());
                send(ex, 200, o);
            } else if (path.startsWith("/syncgateway/v1/syncgateway/ecumessages/shareddevice/")) {
                send(ex, 200, messagesOf(List.of(p[p.length - 1])));
            } else if (path.equals("/1/syncgateway/ecumessages/mobile") && method.equals("GET")) {
                send(ex, 200, messagesOf(query.getOrDefault("sharedDevices", List.of())));
            } else if (path.equals("/1/syncgateway/ecumessages/mobile") && method.equals("POST")) {
                for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("ecu_commands")) {
                    uploadedCommands.add(e.getAsJsonObject());
                }
                send(ex, 200, status(0, "received"));
            } else if (path.equals("/1/syncgateway/ecumessages/rtc/sync")) {
                // The answer carries the box's seed followed by the server time in epoch seconds.
                byte[] seed = Base64.getDecoder().decode(query.get("requestId").get(0));
                byte[] msg = ByteBuffer.allocate(seed.length + 8).put(seed).putLong(System.currentTimeMillis() / 1000L).array();
                JsonObject m = message(query.get("sharedDeviceId").get(0), msg);
                send(ex, 200, wrap("ecu_message", m));
            } else {
                send(ex, 404, status(404, "no route " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 400, status(400, String.valueOf(e)));
        }
    }

    private boolean signatureValid(HttpExchange ex, String method, String path, String body) {
        String apiKey = ex.getRequestHeaders().getFirst("x-kaas-apikey");
        String signature = ex.getRequestHeaders().getFirst("x-kaas-signature");
        String secret = apiKey == null ? null : secrets.get(apiKey);
        if (secret == null || signature == null) {
            return false;
        }
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String signedPath = path.replace("/mobilevkapi", "").replace("/1/syncgateway", "");
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            String text = apiKey + "+" + method + "+" + host + "+" + signedPath + "+" + body;
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private void addEcuMessage(String sharedDeviceId, byte[] content) {
        ecuMessages.computeIfAbsent(sharedDeviceId, k -> new ArrayList<>()).add(message(sharedDeviceId, content));
    }

    private JsonObject message(String sharedDeviceId, byte[] content) {
        JsonObject m = new JsonObject();
        long serial = nextSerial++;
        m.addProperty("id", serial);
        m.addProperty("serial_number", serial);
        m.addProperty("shared_device_id", sharedDeviceId);
        m.addProperty("encoded_message", Base64.getEncoder().encodeToString(content));
        return m;
    }

    private JsonObject messagesOf(List<String> sharedDeviceIds) {
        JsonArray list = new JsonArray();
        for (String id : sharedDeviceIds) {
            ecuMessages.getOrDefault(id, List.of()).forEach(list::add);
        }
        JsonObject o = status(0, "ok");
        o.add("ecu_messages", list);
        return o;
    }

    private static JsonObject wrap(String name, JsonObject value) {
        JsonObject o = status(0, "ok");
        o.add(name, value);
        return o;
    }

    private static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
