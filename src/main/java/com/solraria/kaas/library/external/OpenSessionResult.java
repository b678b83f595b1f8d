/*
 * Three possible outcomes; isSuccessful is true for SUCCESSFUL alone and false for both error
 * values.
 */
package com.solraria.kaas.library.external;

/**
 * The outcome of KAAS#openSession.
 */
public enum OpenSessionResult {
    SUCCESSFUL,
    INVALID_SESSION_RESPONSE_TOKEN,
    UNKNOWN_ERROR;

    public final boolean isSuccessful() {
        return this == SUCCESSFUL;
    }
}
