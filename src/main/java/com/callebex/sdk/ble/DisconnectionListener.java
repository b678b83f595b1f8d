/*
 * Fallback DisconnectionCallback that logs disconnections and SDK BLE errors at debug level as
 * dropped events, without forwarding them.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.callbacks2.DisconnectionCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class DisconnectionListener implements DisconnectionCallback {

  private BleManager manager;

  public DisconnectionListener(BleManager manager) {
    this.manager = manager;
  }

  @Override
  public void onDisconnected() {
    OtaLogger.log(Log.DEBUG, "BleManager", "DisconnectionCallback::onDisconnected dropped event");
  }

  @Override
  public void onSdkBleError(BleError error) {
    // The error is only logged, at DEBUG level, and no state is changed.
    OtaLogger.log(Log.DEBUG, "BleManager", "DisconnectionCallback::onSdkBleError " + error + " dropped event");
  }
}
