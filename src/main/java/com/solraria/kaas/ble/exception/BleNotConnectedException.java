package com.solraria.kaas.ble.exception;

/**
 * A queued BLE operation failed because the link to the box is gone (dead binder).
 */
public class BleNotConnectedException extends BleException {

    public BleNotConnectedException(String message) {
        super(message);
    }
}
