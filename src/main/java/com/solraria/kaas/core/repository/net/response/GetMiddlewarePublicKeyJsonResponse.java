package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the middleware-public-key call: the key as Base64.
 */
public class GetMiddlewarePublicKeyJsonResponse extends BaseResponse {

    @SerializedName("public_key")
    @Keep
    private String publicKey;

    public String getPublicKey() {
        return publicKey;
    }
}
