/*
 * Maps the BLE handler events of an unlock request to BleUnlockDoorsCallback without the battery
 * check found in UnlockDoorsHandler. The performed flag goes straight to onUnlockPerformed and no
 * engine step follows. Start and synthesis are forwarded under the same "unlockDoors" label the
 * battery-checked handler uses.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnlockDoorsPlainHandler extends AbstractCallbackHandler {

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleUnlockDoorsCallback callback;

  public UnlockDoorsPlainHandler(final CalleBexService service, final BleUnlockDoorsCallback callback, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    // Retries go through UnlockDoorsPlainRetry, which re-issues the plain unlockDoors.
    CalleBexService.handleBleError(this.service, "unlockDoors", this.callback, error, new UnlockDoorsPlainRetry(this));
  }

  @Override
  public void onPerformed(final boolean performed) {
    // With no callback, the unlock result is dropped.
    if (this.callback != null) {
      this.callback.onUnlockPerformed(performed);
    }
  }

  @Override
  public void onStarted() {
    if (this.callback != null) {
      // With no callback, the start event is dropped.
      this.callback.onUnlockingDoors();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "unlockDoors", this.callback, synthesis);
  }
}
