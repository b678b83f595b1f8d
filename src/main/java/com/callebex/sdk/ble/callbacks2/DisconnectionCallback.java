package com.callebex.sdk.ble.callbacks2;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Result of a disconnection from the box.
 */
public interface DisconnectionCallback {
    void onDisconnected();

    void onSdkBleError(BleError error);
}
