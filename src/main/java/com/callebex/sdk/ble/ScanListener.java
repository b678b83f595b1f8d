package com.callebex.sdk.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Hears what a scan found, and when its cycle ended.
 */
interface ScanListener {
    void onDeviceFound(BluetoothDevice device, int rssi, byte version, float battery);

    void onLimitedCycleEnded();

    void onLimitedCycleEndedWithError(int errorCode);

    void onUnlimitedCycleEnded();
}
