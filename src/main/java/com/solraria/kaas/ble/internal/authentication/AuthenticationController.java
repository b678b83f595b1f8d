package com.solraria.kaas.ble.internal.authentication;

import com.solraria.kaas.ble.KaasBleConnection;

import io.reactivex.Single;

/**
 * Authenticates a fresh BLE connection to a box before it is handed out; revoke ends what it set up.
 */
public interface AuthenticationController {

    /**
     * Outcome of one authentication.
     */
    enum AuthenticationState {
        SUCCESSFUL,
        AUTHENTICATION_FAILED,
        ERROR_UNKNOWN;

        public boolean isSuccessful() {
            return this == SUCCESSFUL;
        }
    }

    Single<AuthenticationState> authenticate(KaasBleConnection kaasBleConnection);

    void revoke();
}
