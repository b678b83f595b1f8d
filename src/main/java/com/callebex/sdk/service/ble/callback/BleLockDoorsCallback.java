package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's LockDoors operation; the steps the caller does not override are ignored.
 */
public abstract class BleLockDoorsCallback extends BleCallback {
    public void onLockingDoors() {
    }

    public void onLockPerformed(boolean performed) {
    }
}
