/*
 * An unchecked exception that carries an HTTP status code with its message; getCode returns the
 * code given at construction.
 */
package com.solraria.kaas.core.repository.exception;

/**
 * The KaaS backend refused the credentials (HTTP 401/412).
 */
public class ApiUnauthorizedException extends RuntimeException {

    private final int code;

    public ApiUnauthorizedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
