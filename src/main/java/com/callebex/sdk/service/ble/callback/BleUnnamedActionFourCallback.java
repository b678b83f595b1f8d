package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's UnnamedActionFour operation; the steps the caller does not override are ignored.
 */
public abstract class BleUnnamedActionFourCallback extends BleCallback {
    public void onUnnamedActionFour() {
    }
}
