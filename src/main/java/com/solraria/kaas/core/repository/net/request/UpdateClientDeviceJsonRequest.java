package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the client-device update: the device's push token.
 */
public class UpdateClientDeviceJsonRequest {

    @SerializedName("push_token")
    @Keep
    private final String pushToken;

    private UpdateClientDeviceJsonRequest(Builder builder) {
        this.pushToken = builder.pushToken;
    }

    /**
     * Builds the request for one push token.
     */
    public static class Builder {
        private final String pushToken;

        public Builder(String pushToken) {
            this.pushToken = pushToken;
        }

        public UpdateClientDeviceJsonRequest build() {
            return new UpdateClientDeviceJsonRequest(this);
        }
    }
}
