/*
 * Holds one ECU message as filled in by Gson from four snake_case keys, and
 * EcuMessageMapper.toEcuCommand reads it through its getters. Keys missing from the JSON leave the
 * string fields null and the long fields 0.
 */
package com.solraria.kaas.core.repository.net.pojo;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * ECU message response.
 *
 */
public class EcuMessageJson {

    @SerializedName("encoded_message")
    @Keep
    private String encodedMessage;

    /**
     * A primitive long, so an absent serial_number reads as 0 rather than null.
     */
    @SerializedName("serial_number")
    @Keep
    private long serialNumber;

    @SerializedName("id")
    @Keep
    private long id;

    @SerializedName("shared_device_id")
    @Keep
    private String sharedDeviceId;

    public final String getEncodedMessage() {
        return this.encodedMessage;
    }

    public final long getSerialNumber() {
        return this.serialNumber;
    }

    public final long getId() {
        return this.id;
    }

    public final String getSharedDeviceId() {
        return this.sharedDeviceId;
    }
}
