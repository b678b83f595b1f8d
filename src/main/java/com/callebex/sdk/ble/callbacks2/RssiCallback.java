package com.callebex.sdk.ble.callbacks2;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Result of reading the link's signal strength.
 */
public interface RssiCallback {
    void onSdkBleError(BleError error);

    void onRssiRead(int connectionRssi, int txPower);
}
