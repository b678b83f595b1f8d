/*
 * Maps the BLE handler events of the unnamedActionFour request to BleUnnamedActionFourCallback. A
 * start calls onUnnamedActionFour. Synthesis data and errors go to CalleBexService helpers under
 * the "unnamedActionFour" label.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionFourHandler extends AbstractCallbackHandler {

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleUnnamedActionFourCallback callback;

  public UnnamedActionFourHandler(final CalleBexService service, final BleUnnamedActionFourCallback callback, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    // Each error gets a fresh UnnamedActionFourRetry that captures this handler, so a retry
    // repeats the same keepEngine flag and callback.
    CalleBexService.handleBleError(this.service, "unnamedActionFour", this.callback, error, new UnnamedActionFourRetry(this));
  }

  @Override
  public void onStarted() {
    if (this.callback != null) {
      this.callback.onUnnamedActionFour();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "unnamedActionFour", this.callback, synthesis);
  }
}
