package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's UnnamedActionFive operation; the steps the caller does not override are ignored.
 */
public abstract class BleUnnamedActionFiveCallback extends BleCallback {
    public void onUnnamedActionFive() {
    }
}
