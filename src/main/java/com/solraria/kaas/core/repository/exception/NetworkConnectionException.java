package com.solraria.kaas.core.repository.exception;

/**
 * The KaaS backend could not be reached (an IOException on the call).
 */
public class NetworkConnectionException extends RuntimeException {

    public NetworkConnectionException(Throwable cause) {
        super(cause);
    }
}
