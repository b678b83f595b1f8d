/*
 * Maps the BLE handler events of an engine-enable request to BleEnableEngineCallback. A start
 * calls onEnableEngine. Synthesis data and errors go to CalleBexService helpers under the
 * "enableEngine" label, with an EnableEngineRetry attached to each error.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class EnableEngineHandler extends AbstractCallbackHandler {

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleEnableEngineCallback callback;

  public EnableEngineHandler(final CalleBexService service, final BleEnableEngineCallback callback, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    // The retry captures this handler, so a re-issued request repeats the original keepEngine flag
    // and callback.
    CalleBexService.handleBleError(this.service, "enableEngine", this.callback, error, new EnableEngineRetry(this));
  }

  @Override
  public void onStarted() {
    // With no callback, the start event is dropped.
    if (this.callback != null) {
      this.callback.onEnableEngine();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "enableEngine", this.callback, synthesis);
  }
}
