package com.solraria.kaas.library.exception;

/**
 * Thrown by every KAAS call made before KAAS#init (or after KAAS#clear).
 */
public final class NotInitializedException extends IllegalStateException {

    public NotInitializedException() {
        super("KAAS SDK is not initialized, call KAAS#init() first");
    }
}
