package com.solraria.kaas.core.security;

/**
 * Ciphered (TLS record) bytes as they travel between the security layer and the TLS channel.
 */
public class CipheredDataContainer {
    private final byte[] data;

    public CipheredDataContainer(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
