/*
 * Fallback action callback bound to a BleManager: each callback is logged at debug level as a
 * dropped event, and none of the results is forwarded. Every callback except onOtherOperation also
 * stores its hasOtherEvents flag on the manager through BleManager.setHasOtherEvents. That keeps
 * the manager's record of whether more events are expected up to date even when no real action
 * owner is listening.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class ActionListener extends ActionCallback {
  private BleManager manager;

  public ActionListener(BleManager manager) {
    this.manager = manager;
  }

  @Override
  public void onOtherOperation(EventValue event) {
    // The event is only logged, and the manager's hasOtherEvents flag is left unchanged, unlike in
    // the other callbacks.
    OtaLogger.log(Log.DEBUG, "BleManager", "Action::onOtherOperation dropped event");
  }

  @Override
  public void onActionPerformed(boolean success, boolean hasOtherEvents) {
    OtaLogger.log(Log.DEBUG, "BleManager", "Action::onActionPerformed " + success + (hasOtherEvents ? " and has other event" : "") + " dropped event");
    BleManager.setHasOtherEvents(manager, hasOtherEvents);
  }

  @Override
  public void onActionReceived(boolean hasOtherEvents) {
    OtaLogger.log(Log.DEBUG, "BleManager", "Action::onActionReceived " + (hasOtherEvents ? "has other event" : "") + " dropped event");
    BleManager.setHasOtherEvents(manager, hasOtherEvents);
  }

  @Override
  public void onVehicleCsmDataReceived(VehicleSynthesis vehicleSynthesis, boolean hasOtherEvents) {
    OtaLogger.log(Log.DEBUG, "BleManager", "Action::onActionPerformed " + (hasOtherEvents ? "has other event" : "") + " dropped event");
    BleManager.setHasOtherEvents(manager, hasOtherEvents);
  }

  @Override
  public void onActionError(BleError error, boolean hasOtherEvents) {
    OtaLogger.log(Log.DEBUG, "BleManager", "Action::onActionError " + error + (hasOtherEvents ? " and has other event" : "") + " dropped event");
    BleManager.setHasOtherEvents(manager, hasOtherEvents);
  }
}
