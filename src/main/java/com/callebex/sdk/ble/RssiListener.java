/*
 * Fallback RssiCallback that logs RSSI readings with their transmit power, and SDK BLE errors, as
 * dropped events at debug level.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.callbacks2.RssiCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class RssiListener implements RssiCallback {

  private BleManager manager;

  public RssiListener(BleManager manager) {
    this.manager = manager;
  }

  @Override
  public void onSdkBleError(BleError error) {
    OtaLogger.log(Log.DEBUG, "BleManager", "Rssi::onSdkBleError " + error + " dropped event");
  }

  @Override
  public void onRssiRead(int connectionRssi, int txPower) {
    // Both values are only written into the log message and are not stored anywhere.
    OtaLogger.log(Log.DEBUG, "BleManager", "Rssi::onRssiRead dropped event: " + connectionRssi + ", tx: " + txPower);
  }
}
