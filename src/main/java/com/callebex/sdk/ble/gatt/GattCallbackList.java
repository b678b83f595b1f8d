/*
 * Keeps GATT callbacks in a public list; adding one both stores it and hands it this list through
 * its attach method.
 */
package com.callebex.sdk.ble.gatt;

import com.callebex.sdk.ble.gatt.callback.GattCallback;

import java.util.ArrayList;

/**
 * Class storing the BLE Gatt callbacks
 */
public final class GattCallbackList {

    public final ArrayList<GattCallback> callbacks = new ArrayList<>();

    public GattCallbackList() {
    }

    public final void addCallback(GattCallback callback) {
        callbacks.add(callback);
        callback.attach(this);
    }
}
