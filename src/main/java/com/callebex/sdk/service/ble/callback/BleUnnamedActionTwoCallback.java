package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's UnnamedActionTwo operation; the steps the caller does not override are ignored.
 */
public abstract class BleUnnamedActionTwoCallback extends BleCallback {
    public void onUnnamedActionTwo() {
    }
}
