/*
 * Adds HMAC-SHA512 authentication headers to outgoing OkHttp requests once an API key and secret
 * have been set. setCredentials stores the pair. intercept reads the request body and signs the
 * key, method, host, stripped path and body. The pair can also travel through an Android Parcel in
 * key-then-secret order. When either credential is null or empty, the request goes on without the
 * added headers.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class SigningInterceptor implements Parcelable, Interceptor {

    /**
     * API key (HTTP Header with this key).
     */
    private String apiKey;

    /**
     * API secret (used to sign HTTP requests).
     */
    private String secret;

    /**
     * Constructor used by the system (for Parcelable).
     *
     * @param in Parcel containing the API key and secret.
     */
    public SigningInterceptor(Parcel in) {
        // Reads in the same order that writeToParcel writes, key first and then secret; changing
        // the order on one side only would swap the two values.
        apiKey = in.readString();
        secret = in.readString();
    }

    /**
     * Default fallback constructor.
     */
    public SigningInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder =  request.newBuilder();

        // Signing happens only when both credentials are non-null and non-empty. The three header
        // names used below match the HEADER_ constants declared in RestApi.
        if(apiKey != null && secret != null && !apiKey.isEmpty() && !secret.isEmpty()) {
            String postBodyString = "";
            builder.addHeader("x-kaas-apikey", apiKey);

            // A request without a body, such as a GET, is signed with an empty content string.
            // Otherwise the whole body is copied into a buffer and decoded as UTF-8.
            if(request.body() != null) {
                final Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                postBodyString = buffer.readUtf8();
            }

            String signature = sign(apiKey, secret, request.method(), request.url().host(),
                    request.url().encodedPath(), postBodyString)
                    .replace("\n", "");
            builder.addHeader("x-kaas-signature", signature);
            builder.addHeader("x-kaas-signature-type", "HMAC_SHA512");
        }
        return chain.proceed(builder.build());
    }

    /**
     * Sets the signing interceptor credentials.
     *
     * @param apiKey    Rest API key.
     * @param apiSecret Rest API secret.
     */
    public final void setCredentials(String apiKey, String apiSecret) {
        // Nothing is validated here; passing null or an empty string for either value turns
        // signing off in intercept.
        this.apiKey = apiKey;
        this.secret = apiSecret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apiKey);
        dest.writeString(this.secret);
    }

    /**
     * Signatures for REST API
     */
    private static String sign(String clientId, String clientSecret, String method, String host, String uri, String content) {

        String signature = null;

        try {
            byte[] key = clientSecret.getBytes("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key, "HmacSHA512"));

            // Path prefixes are removed before signing. So /mobilevkapi/1/virtualkeys is signed as
            // /1/virtualkeys, and /1/syncgateway/ecumessages/mobile is signed as
            // /ecumessages/mobile. replace removes every occurrence, not only the first.
            if (uri.contains("/mobilevkapi")) {
                uri = uri.replace("/mobilevkapi", "");
            }

            if (uri.contains("/1/syncgateway")) {
                uri = uri.replace("/1/syncgateway", "");
            }

            // For a POST with key k and body {} to host h at /mobilevkapi/1/virtualkeys, the
            // signed text is k+POST+h+/1/virtualkeys+{}.
            String parametersToSign = String.format("%s+%s+%s+%s+%s", clientId, method, host, uri, content);

            byte[] raw = mac.doFinal(parametersToSign.getBytes("UTF-8"));

            // NO_WRAP keeps the Base64 output on one line so that it can be used as a header
            // value.
            signature = Base64.encodeToString(raw, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            Plop.e(e);
        }
        return signature;
    }

    public static final Parcelable.Creator<SigningInterceptor> CREATOR = new Parcelable.Creator<SigningInterceptor>() {
        @Override
        public SigningInterceptor createFromParcel(Parcel source) {
            return new SigningInterceptor(source);
        }

        @Override
        public SigningInterceptor[] newArray(int size) {
            return new SigningInterceptor[size];
        }
    };
}
