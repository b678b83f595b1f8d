/*
 * Maps the BLE handler events of a lock-doors request to BleLockDoorsCallback. onStarted becomes
 * onLockingDoors and onPerformed forwards the result flag. Synthesis data and errors go to
 * CalleBexService helpers under the "lockDoors" label, with a LockDoorsRetry attached to each
 * error.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class LockDoorsHandler extends AbstractCallbackHandler {

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleLockDoorsCallback callback;

  public LockDoorsHandler(final CalleBexService service, final BleLockDoorsCallback callback, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    CalleBexService.handleBleError(this.service, "lockDoors", this.callback, error, new LockDoorsRetry(this));
  }

  @Override
  public void onPerformed(final boolean performed) {
    // Unlike the battery-checked unlock, the performed flag is reported unchanged, with no engine
    // step.
    if (this.callback != null) {
      this.callback.onLockPerformed(performed);
    }
  }

  @Override
  public void onStarted() {
    if (this.callback != null) {
      this.callback.onLockingDoors();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "lockDoors", this.callback, synthesis);
  }
}
