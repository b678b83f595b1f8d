/*
 * Maps the BLE handler events of an unlock-doors request to BleUnlockDoorsCallback and adds a
 * battery rule on completion. Start and synthesis are forwarded under the "unlockDoors" label, and
 * each error carries an UnlockDoorsRetry. A completed unlock is either reported directly or routed
 * through disableEngine first.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnlockDoorsHandler extends AbstractCallbackHandler {

  /**
   * When true, the unlock result is reported immediately, whatever the battery voltage.
   */
  private boolean forceUnlock;

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleUnlockDoorsCallback callback;

  public UnlockDoorsHandler(final CalleBexService service, final BleUnlockDoorsCallback callback, final boolean forceUnlock, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.forceUnlock = forceUnlock;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    CalleBexService.handleBleError(this.service, "unlockDoors", this.callback, error, new UnlockDoorsRetry(this));
  }

  @Override
  public void onPerformed(final boolean performed) {
    // Below 12 V the engine is disabled before the unlock is reported
    if ((CalleBexService.getBatteryVoltage(this.service) == null) || !(CalleBexService.getBatteryVoltage(this.service).floatValue() < 12.0f) || (this.forceUnlock)) {
      // This branch is also taken when the voltage is unknown (null).
      if (this.callback != null) {
        this.callback.onUnlockPerformed(performed);
      }

    } else {

      // DisableEngineForUnlock reports the captured flag later. For example, 11.8 V with
      // forceUnlock false takes this branch, while 12.0 V reports at once.
      this.service.disableEngine(this.keepEngine, new DisableEngineForUnlock(this, performed));
    }

  }

  @Override
  public void onStarted() {
    if (this.callback != null) {
      this.callback.onUnlockingDoors();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "unlockDoors", this.callback, synthesis);
  }
}
