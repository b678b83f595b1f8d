/*
 * Sends each request as JSON over HttpURLConnection to the base URL plus a relative path, and
 * answers with one ResultCallback call: either the body parsed into the requested type, or an HTTP
 * status and an API code. The public methods differ only in method, path, body and reply type, and
 * all of them go through call.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.api.dto.request.SdkLogRequest;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/**
 * REST client of the OTA backend. Each call blocks, so the service runs it on its executor; the reply
 * goes to the ResultCallback on that thread. The session token from authenticate is sent on every
 * later call.
 */
public class OtaApi {
    /**
     * The TypeToken keeps the generic element type, so Gson builds a list of RestKey objects
     * rather than a list of untyped maps.
     */
    private static final Type KEY_LIST = new TypeToken<List<RestKey>>() { }.getType();
    private final Gson gson = new Gson();
    private final String baseUrl;
    private String sessionToken;

    public OtaApi(String baseUrl) {
        // Adds a missing trailing slash, so a base ending in "v1" and the path "keys/7" join as
        // "v1/keys/7"; a base already ending in "/" is kept as it is.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public void authenticate(ResultCallback callback) {
        call("POST", "sessions", new JsonObject(), JsonObject.class, new ResultCallback() {
            @Override
            public void success(Object result) {
                // The token is stored before the caller hears success, so calls it makes from its
                // success callback already carry it.
                sessionToken = ((JsonObject) result).get("token").getAsString();
                callback.success(result);
            }

            @Override
            public void failure(HttpStatus status, ApiCode code) {
                callback.failure(status, code);
            }
        });
    }

    public void getKeys(ResultCallback callback) {
        call("GET", "keys", null, KEY_LIST, callback);
    }

    public void getKey(long otaId, ResultCallback callback) {
        call("GET", "keys/" + otaId, null, RestKey.class, callback);
    }

    public void createKey(Object body, ResultCallback callback) {
        call("POST", "keys", body, RestKey.class, callback);
    }

    public void updateKey(long otaId, Object body, ResultCallback callback) {
        call("PUT", "keys/" + otaId, body, RestKey.class, callback);
    }

    public void enableKey(long otaId, ResultCallback callback) {
        call("POST", "keys/" + otaId + "/enable", new JsonObject(), RestKey.class, callback);
    }

    public void generateTokens(long otaId, ResultCallback callback) {
        call("POST", "keys/" + otaId + "/tokens", new JsonObject(), RestKey.class, callback);
    }

    public void endKey(SdkKeyRequest request, ResultCallback callback) {
        call("POST", "keys/" + request.getOtaId() + "/end", request, RestKey.class, callback);
    }

    public void sendLogActions(SdkLogRequest request, ResultCallback callback) {
        call("POST", "logs", request, JsonObject.class, callback);
    }

    private void call(String method, String path, Object body, Type replyType, ResultCallback callback) {
        Object reply;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (sessionToken != null) {
                c.setRequestProperty("Authorization", "Bearer " + sessionToken);
            }
            // GET calls pass a null body and send none; POST calls with nothing to send pass an
            // empty JsonObject, which goes out as "{}".
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            // Any status of 300 or more is a failure, redirects included; e.g. a 404 whose error
            // body holds "code" gives HttpStatus.fromCode(404) and ApiCode.fromName of that code.
            if (code >= 300) {
                // With no error stream or an empty one, read gives "" and Gson parses that to
                // null, so the code passed on is fromName(null).
                JsonObject error = gson.fromJson(read(c.getErrorStream()), JsonObject.class);
                callback.failure(HttpStatus.fromCode(code),
                        ApiCode.fromName(error != null && error.has("code") ? error.get("code").getAsString() : null));
                return;
            }
            reply = gson.fromJson(read(c.getInputStream()), replyType);
        } catch (IOException e) {
            callback.failure(HttpStatus.HTTP_NO_NETWORK, ApiCode.ERROR_NETWORK);
            return;
        }
        // Called outside the try, so an exception thrown by the success callback is not reported
        // as a network failure.
        callback.success(reply);
    }

    private static String read(InputStream in) {
        if (in == null) {
            return "";
        }
        // The "\\A" delimiter matches only the start of input, so next() returns the whole stream
        // as one string; an empty stream has no token and gives "".
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
