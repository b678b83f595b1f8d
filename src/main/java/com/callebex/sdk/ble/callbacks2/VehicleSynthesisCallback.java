package com.callebex.sdk.ble.callbacks2;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Result of reading the box's synthesis.
 */
public interface VehicleSynthesisCallback {
    void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis);

    void onVehicleDataError(BleError error);
}
