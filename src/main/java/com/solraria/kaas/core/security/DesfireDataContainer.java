package com.solraria.kaas.core.security;

/**
 * Bytes received from the box on the Desfire channel.
 */
public class DesfireDataContainer {
    private final byte[] payload;

    public DesfireDataContainer(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
