package com.solraria.kaas.library.external;

/**
 * A result of KAAS#connect. Failures reach the caller as stream errors, so success is the only
 * constant.
 */
public enum ConnectionResult {
    SUCCESSFUL;

    public final boolean isSuccessful() {
        return this == SUCCESSFUL;
    }
}
