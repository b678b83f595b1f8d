/*
 * Holds an ECU command as a Gson body with two snake_case keys; it has setters but no getters, so
 * the values are read only through Gson's reflection.
 */
package com.solraria.kaas.core.repository.net.pojo;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * ECU command JSON.
 *
 */
public class EcuCommandJson {

    @SerializedName("encoded_message")
    @Keep
    private String encodedCommand;

    @SerializedName("shared_device_id")
    @Keep
    private String sharedDeviceId;

    public final void setEncodedCommand(final String commandValue) {
        this.encodedCommand = commandValue;
    }

    public final void setSharedDeviceId(final String idValue) {
        this.sharedDeviceId = idValue;
    }
}
