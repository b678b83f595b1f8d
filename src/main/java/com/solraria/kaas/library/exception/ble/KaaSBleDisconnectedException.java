package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle box dropped the BLE connection.
 */
public final class KaaSBleDisconnectedException extends RuntimeException {

    public KaaSBleDisconnectedException() {
        super("The vehicle disconnected");
    }
}
