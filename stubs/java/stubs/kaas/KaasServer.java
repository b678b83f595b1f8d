package stubs.kaas;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.joda.time.DateTime;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the KaaS backend (mobilevkapi and syncgateway routes), run on 127.0.0.1 for the
 * tests: state in memory, answers built from what it was sent. When credentials are registered,
 * each request must carry x-kaas-apikey and an x-kaas-signature computed as the SDK's
 * SigningInterceptor does (HMAC-SHA512 over "apiKey+METHOD+host+path+body", the path without
 * "/mobilevkapi" and "/1/syncgateway"); otherwise it answers 401. It speaks HTTPS, as the SDK
 * calls it ("https://" + the session's url), with the key and certificate (127.0.0.1) of the trust
 * store the build makes (target/kaas-tls.p12, named by javax.net.ssl.trustStore and its password),
 * which is what the clients trust. The SDK reaches it through RestApi.baseUrl(url()).
 */
public final class KaasServer {

    private final HttpsServer server;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, JsonObject> virtualKeys = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> ecuMessages = new HashMap<>();
    private final Map<String, String> moduleTypes = new HashMap<>();
    /** ECU commands the mobile uploaded, in arrival order. */
    public final List<JsonObject> uploadedCommands = new ArrayList<>();
    /** Push token of the client device, as last sent. */
    public volatile String pushToken;
    /** The middleware public key (Base64) that signs the virtual keys; a session response carries it. */
    public final String publicKey;
    private long nextSerial = 1;

    public KaasServer() throws Exception {
        publicKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic().getEncoded());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL to hand to the SDK. */
    /**
     * Completes a key as the middleware delivers it: its validity interval, the box's public key and
     * the middleware signature over the key's fields (the bytes the SDK checks, in its order), made
     * as the native security stand-in verifies: digest(public key || bytes).
     */
    private void sign(JsonObject key) {
        key.add("interval_start_date", key.get("validity_start_date"));
        key.add("interval_end_date", key.get("validity_end_date"));
        if (!key.has("shared_device_public_key")) {
            key.addProperty("shared_device_public_key", publicKey);
        }
        ByteBuffer bytes = ByteBuffer.allocate(4096);
        bytes.put(key.get("id").getAsString().getBytes(StandardCharsets.UTF_8));
        bytes.putInt((int) key.get("serial_number").getAsLong());
        bytes.putInt((int) key.get("interval_start_date").getAsLong());
        bytes.putInt((int) key.get("interval_end_date").getAsLong());
        bytes.put(key.get("shared_device_id").getAsString().getBytes(StandardCharsets.UTF_8));
        bytes.put(key.get("bluetooth_name").getAsString().getBytes(StandardCharsets.UTF_8));
        bytes.put(Base64.getDecoder().decode(key.get("shared_device_public_key").getAsString()));
        bytes.put((byte) key.get("ecu_message_version").getAsInt());
        bytes.put((byte) (key.get("client_device_public_key_online_flag").getAsBoolean() ? 1 : 0));
        bytes.put(key.get("client_device_actions_allowed").getAsString().getBytes(StandardCharsets.UTF_8));
        bytes.putInt(key.get("client_device_number_of_actions_allowed").getAsInt());
        byte[] data = new byte[bytes.position()];
        bytes.flip();
        bytes.get(data);
        key.addProperty("signature_middleware", Base64.getEncoder().encodeToString(digest(Base64.getDecoder().decode(publicKey), data)));
    }

    /** The native stand-in's 32-byte digest: four FNV-1a 64-bit lanes over a then b. */
    private static byte[] digest(byte[] a, byte[] b) {
        byte[] out = new byte[32];
        for (int lane = 0; lane < 4; lane++) {
            long h = 1469598103934665603L ^ (lane * 0x9E3779B97F4A7C15L);
            for (byte x : a) { h ^= x & 0xff; h *= 1099511628211L; }
            for (byte x : b) { h ^= x & 0xff; h *= 1099511628211L; }
            for (int k = 0; k < 8; k++) out[lane * 8 + k] = (byte) (h >>> (8 * k));
        }
        return out;
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers a box (shared device) and its module type; keys made for it carry that type. */
    public synchronized void addSharedDevice(String sharedDeviceId, String moduleType) {
        moduleTypes.put(sharedDeviceId, moduleType);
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
                if (moduleTypes.containsKey(key.get("shared_device_id").getAsString())) {
                    key.addProperty("shared_device_module_type", moduleTypes.get(key.get("shared_device_id").getAsString()));
                }
                sign(key);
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
                sign(key);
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
