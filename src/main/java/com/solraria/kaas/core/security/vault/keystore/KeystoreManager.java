package com.solraria.kaas.core.security.vault.keystore;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;

import java.security.KeyStore;

/**
 * Manages the Android specific Keystore features
 */

public interface KeystoreManager {

    /**
     * Passed to KeyStore.load; the Android keystore takes no stream or password, so null loads it.
     */
    KeyStore.LoadStoreParameter LOAD_PARAMS = null;

    KeystoreState state(); //check whether the vault keys can still be used

    void setAuthRequired(boolean on);

    void clear();

    KeyBlob wrap(KeyBlob blob, boolean sensitiveDelete);

    KeyBlob unwrap(KeyBlob wrappedBlob, boolean canWait) throws CorruptedKeystoreException;

    enum KeystoreState {
        VALID, CORRUPTED
    }
}
