package com.solraria.kaas.ble.exception;

/**
 * Base of the SDK's own BLE errors. It extends RxAndroidBle's BleException because the transfer
 * operations run on that library's operation queue, whose provideException returns that type.
 */
public class BleException extends com.polidea.rxandroidble2.exceptions.BleException {

    public BleException(String message) {
        super(message);
    }
}
