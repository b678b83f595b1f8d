package com.solraria.kaas.core.security;

/**
 * Plain bytes that came out of the TLS session with a box.
 */
public class UnencryptedData {
    private final byte[] data;

    public UnencryptedData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
