/*
 * Fallback RtcTimeCallback that logs RTC revocation, RTC configuration and SDK BLE errors as
 * dropped events at debug level, without forwarding any of them.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.callbacks2.RtcTimeCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class RtcTimeListener implements RtcTimeCallback {

  private BleManager manager;

  public RtcTimeListener(BleManager manager) {
    this.manager = manager;
  }

  @Override
  public void onSdkBleError(BleError error) {
    OtaLogger.log(Log.DEBUG, "BleManager", "RtcTime::onSdkBleError " + error + " dropped event");
  }

  @Override
  public void onRtcTimeRevoked(RtcTime cmsTime) {
    // The revoked RtcTime is neither inspected nor logged; only the callback name is.
    OtaLogger.log(Log.DEBUG, "BleManager", "RtcTime::onRtcTimeRevoked dropped event");
  }

  @Override
  public void onRtcConfigured() {
    OtaLogger.log(Log.DEBUG, "BleManager", "RtcTime::onRtcConfigured dropped event");
  }
}
