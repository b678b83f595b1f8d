/*
 * Runs a disconnection request against a BleManager. It clears the connection state, checks the
 * current state, and aborts any pending connection or pending action by posting failure callbacks
 * to the manager's handler. It then cancels scanning, stores the caller's disconnection callback,
 * queues a GATT read command and moves the state to DISCONNECTING. Any BleOperationException from
 * these steps is logged and reported through onDisconnectFailed.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.callbacks2.DisconnectionCallback;
import com.callebex.sdk.ble.exception.BleOperationException;
import com.callebex.sdk.ble.gatt.command.GattReadCommand;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

final class DisconnectRunnable implements Runnable {
  private DisconnectionCallback callback;
  public final BleManager manager;

  public DisconnectRunnable(BleManager manager, DisconnectionCallback callback) {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      BleManager.clearConnectionState(manager);
      // Both checks use NOT_CONNECTED as the error. If either throws a BleOperationException, no
      // later step runs and the catch reports the failure.
      BleManager.failIfInState(manager, BluetoothState.SCANNING, BleError.NOT_CONNECTED);
      BleManager.failIfInState(manager, BluetoothState.DISCONNECTED, BleError.NOT_CONNECTED);

      // The aborted connection is reported with OPERATION_ABORTED on the handler's thread, and
      // finishConnecting runs there right after that report.
      if (BleManager.getStateRef(manager).get() == BluetoothState.CONNECTING) {
        BleManager.getHandler(manager).post(new Runnable() {
          @Override
          public void run() {
            // Abort the pending connection
            BleManager.getConnectionListener(manager).notifyConnectionFailed(
                    BleManager.getDevice(manager),
                    BleError.OPERATION_ABORTED);
            BleManager.finishConnecting(manager);
          }
        });
      }
      manager.cancelScan();

      // An action is still waiting: abort it
      if (BleManager.getActionPending(manager).get()) {
        // The command queue is emptied before the abort is posted. The action callback then
        // receives OPERATION_ABORTED with no further events expected and is reset to null
        // afterwards.
        BleManager.getCommandQueue(manager).clear();
        BleManager.getHandler(manager).post(new Runnable() {
          @Override
          public void run() {
            BleManager.getActionCallback(manager).
                    onActionError(BleError.OPERATION_ABORTED, false);
            BleManager.setActionCallback(manager, null);
          }
        });
      }

      BleManager.setDisconnectionCallback(manager, callback);

      // The pending flag is reset here at once, while the posted abort above runs later on the
      // handler.
      BleManager.getActionPending(manager).set(false);
      GattReadCommand readCommand = new GattReadCommand(BleManager.getGatt(manager));
      BleManager.getCommandQueue(manager).enqueue(readCommand);

      BleManager.transitionTo(manager, BluetoothState.DISCONNECTING);
    } catch (BleOperationException e) {
      OtaLogger.log(Log.WARN, "BleManager", "disconnect :: Error during disconnection because " +
              e.getError() + ", with message: " + e.getMessage());
      manager.onDisconnectFailed();
    }
  }
}
