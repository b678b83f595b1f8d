/*
 * An unchecked IllegalStateException with one fixed message. The no-argument constructor allows no
 * custom detail.
 */
package com.solraria.kaas.library.exception;

public final class UnsafeEnvironmentException extends IllegalStateException {

    public UnsafeEnvironmentException() {
        super("KAAS SDK is not running on a safe device!");
    }
}
