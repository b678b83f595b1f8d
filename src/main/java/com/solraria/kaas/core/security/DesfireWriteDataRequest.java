package com.solraria.kaas.core.security;

/**
 * Bytes to write to the box on the Desfire channel (a whole frame, or the serial number bytes in order).
 */
public class DesfireWriteDataRequest {
    private final byte[] payload;

    private DesfireWriteDataRequest(byte[] payload) {
        this.payload = payload;
    }

    public static DesfireWriteDataRequest build(byte... payload) {
        return new DesfireWriteDataRequest(payload);
    }

    public byte[] getPayload() {
        return payload;
    }
}
