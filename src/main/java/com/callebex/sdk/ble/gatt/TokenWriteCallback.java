package com.callebex.sdk.ble.gatt;

/**
 * Told when a token part has been written on the box.
 */
public interface TokenWriteCallback {
    void onTokenWritten();
}
