package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's EnableEngine operation; the steps the caller does not override are ignored.
 */
public abstract class BleEnableEngineCallback extends BleCallback {
    public void onEnableEngine() {
    }
}
