/*
 * Maps the BLE handler events of the unnamedActionFive request to BleUnnamedActionFiveCallback. A
 * start calls onUnnamedActionFive. Synthesis data and errors go to CalleBexService helpers under
 * the "unnamedActionFive" label.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionFiveHandler extends AbstractCallbackHandler {

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleUnnamedActionFiveCallback callback;

  public UnnamedActionFiveHandler(final CalleBexService service, final BleUnnamedActionFiveCallback callback, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    // Each error gets a fresh UnnamedActionFiveRetry that captures this handler, so a retry
    // repeats the same keepEngine flag and callback.
    CalleBexService.handleBleError(this.service, "unnamedActionFive", this.callback, error, new UnnamedActionFiveRetry(this));
  }

  @Override
  public void onStarted() {
    if (this.callback != null) {
      this.callback.onUnnamedActionFive();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "unnamedActionFive", this.callback, synthesis);
  }
}
