package com.callebex.sdk.ble.exception;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * A BLE step that could not be run or failed, with the BleError the caller's callback receives.
 */
public class BleOperationException extends Exception {
    private final BleError error;

    public BleOperationException(BleError error, String message) {
        super(message);
        this.error = error;
    }

    public BleError getError() {
        return error;
    }
}
