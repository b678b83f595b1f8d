/*
 * Fallback VehicleDataCallback bound to a key, which logs received vehicle data and synthesis
 * errors as dropped events at debug level.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class VehicleDataListener extends VehicleDataCallback {

  private BleManager manager;

  public VehicleDataListener(BleManager manager, Key key) {
    // The key goes to the VehicleDataCallback base constructor, while this class keeps only the
    // manager.
    super(key);
    this.manager = manager;
  }

  @Override
  public void onVehicleData(VehicleSynthesis vehicleSynthesis) {
    OtaLogger.log(Log.DEBUG, "BleManager", "VehicleData::onVehicleData dropped event");
  }

  @Override
  public void onSynthesisError(BleError error) {
    OtaLogger.log(Log.DEBUG, "BleManager", "VehicleData::onSynthesisError " + error + " dropped event");
  }
}
