package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's UnlockDoors operation; the steps the caller does not override are ignored.
 */
public abstract class BleUnlockDoorsCallback extends BleCallback {
    public void onUnlockingDoors() {
    }

    public void onUnlockPerformed(boolean performed) {
    }
}
