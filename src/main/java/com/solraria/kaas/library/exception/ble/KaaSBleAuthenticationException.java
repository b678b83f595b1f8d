package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle box refused the authentication of the virtual key.
 */
public final class KaaSBleAuthenticationException extends RuntimeException {

    public KaaSBleAuthenticationException() {
        super("Authentication with the vehicle failed");
    }
}
