/*
 * Holds a byte array as given, without copying it; getData returns that same array, which may be
 * null.
 */
package com.solraria.kaas.core.security.vault.keystore;

/**
 * Key material handed to KeystoreManager.wrap/unwrap.
 */
public class KeyBlob {
    private final byte[] data;

    public KeyBlob(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
