package com.callebex.sdk.ble.gatt.callback;

import com.callebex.sdk.ble.exception.BleOperationException;
import com.callebex.sdk.ble.gatt.GattCallbackList;

/**
 * A GATT step (a read or a write) kept in a GattCallbackList; it is told which list holds it. The
 * command queue starts it, and hands it the answer the GATT callback brought.
 */
public interface GattCallback {
    void attach(GattCallbackList list);

    void execute() throws BleOperationException;

    void onCompleted(byte[] value, int rssi);
}
