package com.solraria.kaas.core.security;

import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The phone side of the key cryptography: key pairs in the keystore, signature checks and the TLS
 * session with a box.
 */
public interface SecurityController {

    /**
     * Outcome of setting up the key material.
     */
    enum InitResult {
        SUCCESSFUL,
        ERROR_NOT_HARDWARE_BACKED;

        public boolean isSuccessful() {
            return this == SUCCESSFUL;
        }
    }

    /**
     * Outcome of one write on the TLS session.
     */
    enum OperationResult {
        SUCCESSFUL,
        ERROR_UNKNOWN,
        TLS_SESSION_CLOSED;

        public boolean isSuccessful() {
            return this == SUCCESSFUL;
        }
    }

    /**
     * Outcome of opening a TLS session with a box.
     */
    enum SessionResult {
        SUCCESSFUL,
        INVALID_KEY,
        TLS_ALERT,
        ERROR_UNKNOWN
    }

    Single<InitResult> initProvider(boolean init);

    Single<String> getPublicKey(boolean init);

    Single<Boolean> verifyData(byte[] publicKey, byte[] data, byte[] signature);

    void reset();

    Single<OperationResult> tlsWriteData(byte[] data);

    Flowable<UnencryptedData> tlsDataReceived();

    Single<SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKeyPrivate, boolean prioritize);

    void closeSession();
}
