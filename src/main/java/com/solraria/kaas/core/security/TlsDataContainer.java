package com.solraria.kaas.core.security;

/**
 * Raw TLS record bytes received from a box, on their way into the TLS session.
 */
public class TlsDataContainer {
    private final byte[] payload;

    public TlsDataContainer(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
