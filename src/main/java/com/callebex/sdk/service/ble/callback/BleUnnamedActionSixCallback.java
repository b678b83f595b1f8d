package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's UnnamedActionSix operation; the steps the caller does not override are ignored.
 */
public abstract class BleUnnamedActionSixCallback extends BleCallback {
    public void onUnnamedActionSix() {
    }
}
