/*
 * Fallback ConnectionCallback that logs connection success and connection errors, with the error
 * and RSSI, as dropped events, and forwards neither to the manager.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.callbacks2.ConnectionCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class ConnectionListener implements ConnectionCallback {

  private BleManager manager;

  public ConnectionListener(BleManager manager) {
    this.manager = manager;
  }

  @Override
  public void onConnected(int connectionRssi) {
    OtaLogger.log(Log.DEBUG, "BleManager", "ConnectionCallback::onConnected dropped event");
  }

  @Override
  public void onConnectionError(int connectionRssi, BleError error) {
    // Errors are logged at ERROR level, while the success path logs at DEBUG.
    OtaLogger.log(Log.ERROR, "BleManager", "ConnectionCallback::onConnectionError dropped event: " + error + ", rssi:" + connectionRssi);
  }
}
