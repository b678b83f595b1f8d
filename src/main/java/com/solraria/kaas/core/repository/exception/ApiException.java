package com.solraria.kaas.core.repository.exception;

/**
 * The KaaS backend answered with a 4xx/5xx error body.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
