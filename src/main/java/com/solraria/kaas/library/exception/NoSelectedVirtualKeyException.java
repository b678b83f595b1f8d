package com.solraria.kaas.library.exception;

/**
 * The error when a call needs the selected virtual key and none has been selected yet. It is no
 * VirtualKeyException, so callers that react to that one (a key gone from the server) leave this
 * case alone.
 */
public final class NoSelectedVirtualKeyException extends RuntimeException {

    public NoSelectedVirtualKeyException(String message) {
        super(message);
    }
}
