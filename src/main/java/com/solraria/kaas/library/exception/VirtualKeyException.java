package com.solraria.kaas.library.exception;

/**
 * The error when a requested or selected virtual key does not exist (any more).
 */
public final class VirtualKeyException extends RuntimeException {

    public VirtualKeyException(String message) {
        super(message);
    }
}
