/*
 * Maps the BLE handler events of the unnamedActionTwo request to BleUnnamedActionTwoCallback. A
 * start calls onUnnamedActionTwo. Synthesis data and errors go to CalleBexService helpers under
 * the "unnamedActionTwo" label.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionTwoHandler extends AbstractCallbackHandler {

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleUnnamedActionTwoCallback callback;

  public UnnamedActionTwoHandler(final CalleBexService service, final BleUnnamedActionTwoCallback callback, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    // Each error gets a fresh UnnamedActionTwoRetry that captures this handler, so a retry repeats
    // the same keepEngine flag and callback.
    CalleBexService.handleBleError(this.service, "unnamedActionTwo", this.callback, error, new UnnamedActionTwoRetry(this));
  }

  @Override
  public void onStarted() {
    if (this.callback != null) {
      this.callback.onUnnamedActionTwo();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "unnamedActionTwo", this.callback, synthesis);
  }
}
