package com.solraria.kaas.library.exception;

/**
 * Thrown by KAAS#init when the SDK already holds a configuration. Unchecked like
 * UnsafeEnvironmentException, so the public calls need not declare it.
 */
public final class AlreadyInitializedException extends IllegalStateException {

    public AlreadyInitializedException() {
        super("KAAS SDK is already initialized!");
    }
}
