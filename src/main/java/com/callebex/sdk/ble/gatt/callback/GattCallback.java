package com.callebex.sdk.ble.gatt.callback;

import com.callebex.sdk.ble.gatt.GattCallbackList;

/**
 * A GATT step (a read or a write) kept in a GattCallbackList; it is told which list holds it.
 */
public interface GattCallback {
    void attach(GattCallbackList list);
}
