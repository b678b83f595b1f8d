package com.solraria.kaas.core.security.vault.keystore;

import java.util.Arrays;

/**
 * A key pair unwrapped from the vault: the plain bytes and the encoded bytes. Wrapped, it is two
 * RSA-2048 blocks (256 bytes each, the plain bytes first), decrypted one by one.
 */
public final class WrappedKeyPair extends KeyBlob {
    private static final int BLOCK = 256;

    private final byte[] bytes;
    private final byte[] encodedBytes;

    public WrappedKeyPair(byte[] bytes, byte[] encodedBytes) {
        this(bytes, encodedBytes, null);
    }

    /**
     * The pair together with its wrapped form (the KeyBlob data), as KeystoreManager.wrap gives it.
     */
    public WrappedKeyPair(byte[] bytes, byte[] encodedBytes, byte[] wrapped) {
        super(wrapped);
        this.bytes = bytes;
        this.encodedBytes = encodedBytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public byte[] getEncodedBytes() {
        return encodedBytes;
    }

    public static byte[] getEncryptedBytes(byte[] wrapped) {
        return Arrays.copyOfRange(wrapped, 0, BLOCK);
    }

    public static byte[] getEncryptedEncodedBytes(byte[] wrapped) {
        return Arrays.copyOfRange(wrapped, BLOCK, wrapped.length);
    }
}
