package com.solraria.kaas.ble.exception;

/**
 * The connected box offers none of the GATT services that tell its type yet; the device retries
 * on this error only.
 */
public class UnknownBleDeviceType extends BleException {

    public UnknownBleDeviceType(String message) {
        super(message);
    }
}
