/*
 * Maps the BLE handler events of the unnamedActionOne request to BleUnnamedActionOneCallback. A
 * start calls onUnnamedActionOne. Synthesis data and errors go to CalleBexService helpers under
 * the "unnamedActionOne" label.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionOneHandler extends AbstractCallbackHandler {

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleUnnamedActionOneCallback callback;

  public UnnamedActionOneHandler(final CalleBexService service, final BleUnnamedActionOneCallback callback, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    // Each error gets a fresh UnnamedActionOneRetry that captures this handler, so a retry repeats
    // the same keepEngine flag and callback.
    CalleBexService.handleBleError(this.service, "unnamedActionOne", this.callback, error, new UnnamedActionOneRetry(this));
  }

  @Override
  public void onStarted() {
    if (this.callback != null) {
      this.callback.onUnnamedActionOne();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "unnamedActionOne", this.callback, synthesis);
  }
}
