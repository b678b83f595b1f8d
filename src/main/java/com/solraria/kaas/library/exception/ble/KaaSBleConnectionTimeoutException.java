package com.solraria.kaas.library.exception.ble;

/**
 * No connection result arrived within the timeout given to KAAS#connect, in that call's unit.
 */
public final class KaaSBleConnectionTimeoutException extends RuntimeException {

    public KaaSBleConnectionTimeoutException(long timeout) {
        super("No connection to the vehicle within " + timeout);
    }
}
