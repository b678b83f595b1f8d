package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's Disconnection operation; the steps the caller does not override are ignored.
 */
public abstract class BleDisconnectionCallback extends BleCallback {
    public void onDisconnected() {
    }
}
