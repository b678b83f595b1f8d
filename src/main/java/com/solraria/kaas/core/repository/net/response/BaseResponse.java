package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Status body of the KaaS backend: a code and a message; error bodies are read into it as well.
 */
public class BaseResponse {

    @SerializedName("code")
    @Keep
    private int code;

    @SerializedName("message")
    @Keep
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
