package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's DisableEngine operation; the steps the caller does not override are ignored.
 */
public abstract class BleDisableEngineCallback extends BleCallback {
    public void onDisableEngine() {
    }
}
