package com.solraria.kaas.core.security.internal;

/**
 * One session key pair in clear, as the key manager hands it out: the private key (used to open
 * sessions and sign) and the public key (PEM text).
 */
public final class SecurityKeys {
    private final byte[] privateKey;
    private final byte[] publicKey;

    public SecurityKeys(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }
}
