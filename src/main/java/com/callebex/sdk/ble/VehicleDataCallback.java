package com.callebex.sdk.ble;

import com.callebex.sdk.ble.callbacks2.VehicleSynthesisCallback;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Result of a vehicle data read (the box's synthesis) for a key.
 */
public abstract class VehicleDataCallback implements VehicleSynthesisCallback {
    final Key key;

    public VehicleDataCallback(Key key) {
        this.key = key;
    }

    public abstract void onVehicleData(VehicleSynthesis vehicleSynthesis);

    public abstract void onSynthesisError(BleError error);

    @Override
    public final void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis) {
        onVehicleData(vehicleSynthesis);
    }

    @Override
    public final void onVehicleDataError(BleError error) {
        onSynthesisError(error);
    }
}
