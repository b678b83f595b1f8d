package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's UnnamedActionThree operation; the steps the caller does not override are ignored.
 */
public abstract class BleUnnamedActionThreeCallback extends BleCallback {
    public void onUnnamedActionThree() {
    }
}
