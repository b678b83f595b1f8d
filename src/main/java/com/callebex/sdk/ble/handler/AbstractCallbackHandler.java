package com.callebex.sdk.ble.handler;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * What the BLE engine reports of one vehicle action: the box received it (started), performed it or
 * not, sent its synthesis, or the action failed.
 */
public abstract class AbstractCallbackHandler {
    public abstract void onBleError(BleError error);

    public abstract void onStarted();

    public void onPerformed(boolean performed) {
    }

    public abstract void onSynthesis(VehicleSynthesis synthesis);
}
