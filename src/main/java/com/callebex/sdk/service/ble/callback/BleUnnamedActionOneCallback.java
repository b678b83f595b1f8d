package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's UnnamedActionOne operation; the steps the caller does not override are ignored.
 */
public abstract class BleUnnamedActionOneCallback extends BleCallback {
    public void onUnnamedActionOne() {
    }
}
