/*
 * Fallback BleEventListener that only logs the action and Bluetooth state events it receives as
 * dropped, without forwarding them or changing any manager state.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.callbacks2.BleEventListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

final class BleEventAdapter implements BleEventListener {
  private BleManager manager;

  public BleEventAdapter(BleManager manager) {
    this.manager = manager;
  }

  @Override
  public void onActionPerformed(EventValue event) {
    // A null event is skipped without a log line, because building the message calls
    // event.toString().
    if (event != null) {
      OtaLogger.log(Log.DEBUG, "BleManager", "Listener::onActionPerformed dropped event [" + event.toString() + "]");
    }
  }

  @Override
  public void onBluetoothStateChanged(BluetoothState currentState, BluetoothState previousState) {
    OtaLogger.log(Log.DEBUG, "BleManager", "Listener::onBluetoothStateChanged dropped event Now: " + currentState + ", previous: " + previousState);
  }
}
