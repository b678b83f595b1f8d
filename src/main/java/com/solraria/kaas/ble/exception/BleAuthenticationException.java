package com.solraria.kaas.ble.exception;

/**
 * The box did not accept the authentication run on a fresh connection.
 */
public class BleAuthenticationException extends BleException {

    public BleAuthenticationException(String message) {
        super(message);
    }
}
