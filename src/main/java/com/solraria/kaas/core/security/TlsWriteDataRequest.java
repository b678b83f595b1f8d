package com.solraria.kaas.core.security;

/**
 * Raw TLS record bytes the TLS session wants written to a box.
 */
public class TlsWriteDataRequest {
    private final byte[] payload;

    private TlsWriteDataRequest(byte[] payload) {
        this.payload = payload;
    }

    public static TlsWriteDataRequest build(byte[] payload) {
        return new TlsWriteDataRequest(payload);
    }

    public byte[] getPayload() {
        return payload;
    }
}
