package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;

/**
 * What every BLE operation callback shares: the error report, and the vehicle data the box sends
 * back after an action (ignored unless overridden).
 */
public abstract class BleCallback {
    public abstract void onBleError(BleError error);

    public void onVehicleDataUpdated(OtaLastVehicleData lastVehicleData) {
    }
}
