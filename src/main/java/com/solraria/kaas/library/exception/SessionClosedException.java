package com.solraria.kaas.library.exception;

/**
 * The error of a use case that needs an open session while none is open.
 */
public final class SessionClosedException extends IllegalStateException {

    public SessionClosedException(String message) {
        super(message);
    }
}
