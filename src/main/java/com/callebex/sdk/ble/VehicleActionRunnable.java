/*
 * Performs one vehicle action over BLE by writing a two-part token. run builds two 19-byte tokens
 * from the action code, one half of the virtual key each, and two bytes of the key counter each.
 * It prepares the manager, installs an ActionCallback that relays the box's answers to the
 * caller's callback, and queues both token writes in one list. When a follow-up is needed, the
 * part-2 write notifies the synthesis handler and a vehicle data read is started whose results
 * come back to this object. Preparation and data-read failures go to BleManager.reportError with
 * the caller's callback.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.callbacks2.VehicleSynthesisCallback;
import com.callebex.sdk.ble.exception.BleOperationException;
import com.callebex.sdk.ble.gatt.GattCallbackList;
import com.callebex.sdk.ble.gatt.TokenWriteCallback;
import com.callebex.sdk.ble.gatt.command.GattWriteCommand;
import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.util.HexCodec;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.service.ble.enumerator.BleError;

import java.nio.ByteBuffer;

final class VehicleActionRunnable implements TokenWriteCallback, VehicleSynthesisCallback, Runnable {

  private Key key;
  public final VehicleAction action;
  private VirtualKey virtualKey;
  /**
   * When true, the ActionCallback is built with a follow-up, the part-2 write notifies the
   * synthesis handler, and a vehicle data read starts after the writes are queued.
   */
  public final boolean needsFollowUp;
  public final AbstractCallbackHandler callback;
  /**
   * Used only when needsFollowUp is true, where it is passed on to performVehicleAction.
   */
  private boolean expectsResponse;
  public final BleManager manager;

  public VehicleActionRunnable(BleManager manager, Key key, VehicleAction action, VirtualKey virtualKey,
                               boolean needsFollowUp, AbstractCallbackHandler callback, boolean expectsResponse) {
    this.manager = manager;
    this.key = key;
    this.action = action;
    this.virtualKey = virtualKey;
    this.needsFollowUp = needsFollowUp;
    this.callback = callback;
    this.expectsResponse = expectsResponse;
  }

  @Override
  public void run() {
    // Split the vehicle action into two pieces
    final byte[] tokenByteArray = new byte[19];
    final byte[] tokenByteArray2 = new byte[19];
    // The counter is written big-endian into 8 bytes. For counter 0x0102030405060708, part 1 takes
    // bytes 4..5 (0x05, 0x06) and part 2 takes bytes 6..7 (0x07, 0x08), so the two tokens together
    // carry the low 32 bits.
    final byte[] keyCounter = ByteBuffer.allocate(8).putLong(key.getCounter().longValue()).array();

    // The byte cast keeps only the low 8 bits of the action value, and both tokens start with this
    // same action byte.
    System.arraycopy(new byte[]{(byte) action.getValue()}, 0, tokenByteArray, 0, 1); // byte 0
    // Each key part must decode to at least 16 bytes; otherwise arraycopy throws
    // IndexOutOfBoundsException, which the try below does not catch.
    System.arraycopy(HexCodec.fromHex(virtualKey.getKeyPartOne()), 0, tokenByteArray, 1, 16); // byte 1..16
    System.arraycopy(keyCounter, 4, tokenByteArray, 17, 2); // byte 17..18

    System.arraycopy(new byte[]{(byte) action.getValue()}, 0, tokenByteArray2, 0, 1); // byte 0
    System.arraycopy(HexCodec.fromHex(virtualKey.getKeyPartTwo()), 0, tokenByteArray2, 1, 16); // byte 1..16
    System.arraycopy(keyCounter, 6, tokenByteArray2, 17, 2); // byte 17..18

    try {
      // If any step in this block throws a BleOperationException, the steps after it do not run
      // and the catch passes the exception to reportError.
      BleManager.clearConnectionState(manager);
      BleManager.prepareVehicleAction(manager);

      BleManager.setKey(manager, key);

      // Relays the box's answers for this action. Each result records hasOtherEvents on the
      // manager, and results meant for the caller are posted to the manager's handler instead of
      // being called directly; run() itself is the started notification.
      final class VehicleActionHandler extends ActionCallback implements Runnable {
        VehicleActionHandler() {
          super(needsFollowUp, action);
        }

        @Override
        public void onOtherOperation(final EventValue event) {
          OtaLogger.log(Log.DEBUG, "BleManager", "onOtherOperation: " + event.toString());
        }

        @Override
        public void onActionPerformed(final boolean success, boolean hasOtherEvents) {
          OtaLogger.log(Log.DEBUG, "BleManager", "onActionPerformed::has other events? " + hasOtherEvents);

          BleManager.setHasOtherEvents(manager, hasOtherEvents);
          BleManager.getHandler(manager).post(new Runnable() {
            @Override
            public void run() {
              callback.onPerformed(success);
            }
          });
        }

        @Override
        public void onActionReceived(boolean hasOtherEvents) {
          OtaLogger.log(Log.DEBUG, "BleManager", "onActionReceived::has other events? " + hasOtherEvents);
          BleManager.setHasOtherEvents(manager, hasOtherEvents);
          // Posting this handler runs run() below, which tells the caller the box took the action.
          BleManager.getHandler(manager).post(this);
        }

        @Override
        public void onVehicleCsmDataReceived(final VehicleSynthesis vehicleSynthesis, boolean hasOtherEvents) {
          OtaLogger.log(Log.DEBUG, "BleManager", "onVehicleCsmDataReceived::has other events? " + hasOtherEvents);
          BleManager.setHasOtherEvents(manager, hasOtherEvents);
          BleManager.getHandler(manager).post(new Runnable() {
            @Override
            public void run() {
              callback.onSynthesis(vehicleSynthesis);
            }
          });
        }

        @Override
        public void onActionError(BleError error, boolean hasOtherEvents) {
          BleManager.setHasOtherEvents(manager, hasOtherEvents);
          // Errors are not posted to the handler; reportError gets the caller's callback and a
          // message stating whether further events are expected.
          BleManager.reportError(manager, "doVehicleAction", callback,
                  new BleOperationException(error, "An error occurred when trying to perform the operation " + action + ", " + (hasOtherEvents ? "Other events are expected" : "No more events are expected")));
        }

        @Override
        public void run() {
          callback.onStarted();
        }
      }
      BleManager.setActionCallback(manager, new VehicleActionHandler());

      // Part 1 is added first and reports to this runnable's onTokenWritten; part 2 is added
      // second and reports to the anonymous callback below.
      GattCallbackList callbackList = new GattCallbackList();
      callbackList.addCallback(new GattWriteCommand(BleManager.getGatt(manager),
              BleUuids.SERVICE_UUID,
              BleUuids.TOKEN_PART1_UUID,
              tokenByteArray, this));

      callbackList.addCallback(new GattWriteCommand(BleManager.getGatt(manager),
              BleUuids.SERVICE_UUID,
              BleUuids.TOKEN_PART2_UUID,
              tokenByteArray2, new TokenWriteCallback() {
        @Override
        public void onTokenWritten() {
          OtaLogger.log(Log.DEBUG, "BleManager", "token part 2 written !");
          // The synthesis handler learns that part 2 was written only when a follow-up is needed.
          if (needsFollowUp) {
            BleManager.getSynthesisHandler(manager).onTokenPart2Written();
          }
        }
      }));
      BleManager.getCommandQueue(manager).enqueueAll(callbackList);
      // The read uses this runnable as its callback, so its results arrive in onVehicleSynthesis
      // or onVehicleDataError.
      if (needsFollowUp) {
        // Read the vehicle data; this callback is notified once it has been retrieved.
        manager.performVehicleAction(key, false, expectsResponse, this);
      }
    } catch (BleOperationException e) {
      BleManager.reportError(manager, "doVehicleAction", callback, e);
    }
  }

  @Override
  public void onVehicleDataError(BleError error) {
    // A failed data read sets hasOtherEvents to false before the error is reported.
    BleManager.setHasOtherEvents(manager, false);
    BleManager.reportError(manager, "doVehicleAction::getVehicleData", callback,
            new BleOperationException(error, "Error during reading vehicle data after action " + action));
  }

  /**
   * The first part of the token has been written on the vehicle.
   * Nothing to do at that point.
   */
  @Override
  public void onTokenWritten() {
    OtaLogger.log(Log.DEBUG, "BleManager", "token part 1 written !");
  }

  @Override
  public void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis) {
    // The synthesis from the follow-up read goes to the manager's event callback, not straight to
    // the caller's callback.
    BleManager.getEventCallback(manager).onSynthesis(vehicleSynthesis);
  }
}
