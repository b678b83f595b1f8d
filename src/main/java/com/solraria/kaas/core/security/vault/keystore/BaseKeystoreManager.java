package com.solraria.kaas.core.security.vault.keystore;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

import javax.crypto.Cipher;

/**
 * Base of the keystore managers: the vault key pair operations, and the one RSA cipher they share
 * (callers synchronize on it, so it must be the same object every time).
 */
public abstract class BaseKeystoreManager {
    private Cipher cipher;

    public abstract KeyPair ensureKeyPair(KeyId keyId);

    public abstract KeyPair getKeyPair(KeyId keyId);

    public abstract void setAuthRequired(boolean on);

    public abstract KeystoreManager.KeystoreState state();

    public abstract WrappedKeyPair unwrapBytes(byte[] wrapped, boolean canWait) throws CorruptedKeystoreException;

    protected final synchronized Cipher getCipher() throws GeneralSecurityException {
        if (cipher == null) {
            // RSA with PKCS#1 v1.5 padding, the padding the vault keys are generated with.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        }
        return cipher;
    }
}
