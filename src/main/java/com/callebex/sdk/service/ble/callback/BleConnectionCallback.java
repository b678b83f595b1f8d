package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's Connection operation; the steps the caller does not override are ignored.
 */
public abstract class BleConnectionCallback extends BleCallback {
    public void onConnected() {
    }
}
