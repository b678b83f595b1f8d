/*
 * Maps the BLE handler events of the unnamedActionThree request to BleUnnamedActionThreeCallback.
 * A start calls onUnnamedActionThree. Synthesis data and errors go to CalleBexService helpers
 * under the "unnamedActionThree" label.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionThreeHandler extends AbstractCallbackHandler {

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleUnnamedActionThreeCallback callback;

  public UnnamedActionThreeHandler(final CalleBexService service, final BleUnnamedActionThreeCallback callback, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    // Each error gets a fresh UnnamedActionThreeRetry that captures this handler, so a retry
    // repeats the same keepEngine flag and callback.
    CalleBexService.handleBleError(this.service, "unnamedActionThree", this.callback, error, new UnnamedActionThreeRetry(this));
  }

  @Override
  public void onStarted() {
    if (this.callback != null) {
      this.callback.onUnnamedActionThree();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "unnamedActionThree", this.callback, synthesis);
  }
}
