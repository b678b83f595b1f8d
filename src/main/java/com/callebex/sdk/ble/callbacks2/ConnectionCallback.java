package com.callebex.sdk.ble.callbacks2;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Result of a connection to the box, with the RSSI it was found at.
 */
public interface ConnectionCallback {
    void onConnected(int connectionRssi);

    void onConnectionError(int connectionRssi, BleError error);
}
