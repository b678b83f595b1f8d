/*
 * Gson fills these public fields from a session response, matching JSON keys to the names in
 * @SerializedName, and @Keep stops the Android shrinker from removing them. Every field may be
 * null if its key is absent.
 */
package com.solraria.kaas.library.internal.session;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class SessionResponseTokenJson {

    @SerializedName("version")
    @Keep
    public Integer version;
    @SerializedName("seed")
    @Keep
    public String seed;
    @SerializedName("backendPublicKeySignature")
    @Keep
    public String backendPublicKeySignature;
    @SerializedName("signature")
    @Keep
    public String signature;
    @SerializedName("encryptedMessage")
    @Keep
    public String encryptedMessage;
    @SerializedName("backendPublicKey")
    @Keep
    public String backendPublicKey;
    @SerializedName("clientDeviceId")
    @Keep
    public String clientDeviceId;
    @SerializedName("accountId")
    @Keep
    public String accountId;
    /**
     * clearTextMessage is read as a nested JSON object whose url, secretKey and apiKey keys fill
     * the inner class, while encryptedMessage stays a plain string.
     */
    @SerializedName("clearTextMessage")
    @Keep
    public SessionResponseBodyJson clearTextMessage;

    public class SessionResponseBodyJson {
        @SerializedName("url")
        @Keep
        public String url;
        @SerializedName("secretKey")
        @Keep
        public String secretKey;
        @SerializedName("apiKey")
        @Keep
        public String apiKey;
    }
}
