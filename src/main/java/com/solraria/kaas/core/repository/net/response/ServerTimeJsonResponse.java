package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the server-time call: an ISO-8601 timestamp.
 */
public class ServerTimeJsonResponse extends BaseResponse {

    @SerializedName("timestamp")
    @Keep
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }
}
