/*
 * Maps the BLE handler events of an engine-disable request to BleDisableEngineCallback. A start
 * notifies the callback. Synthesis data and errors go to shared CalleBexService helpers under the
 * "disableEngine" label, and each error carries a DisableEngineRetry that can re-issue the same
 * request.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class DisableEngineHandler extends AbstractCallbackHandler {

  public final boolean keepEngine;

  public final CalleBexService service;

  public final BleDisableEngineCallback callback;

  public DisableEngineHandler(final CalleBexService service, final BleDisableEngineCallback callback, final boolean keepEngine) {
    super();
    this.service = service;
    this.callback = callback;
    this.keepEngine = keepEngine;
  }

  @Override
  public void onBleError(final BleError error) {
    // A new retry is built for each error and captures this handler, so the re-issued call reuses
    // the same keepEngine flag and callback.
    CalleBexService.handleBleError(this.service, "disableEngine", this.callback, error, new DisableEngineRetry(this));
  }

  @Override
  public void onStarted() {
    // With no callback, the start event is dropped.
    if (this.callback != null) {
      this.callback.onDisableEngine();
    }
  }

  @Override
  public void onSynthesis(final VehicleSynthesis synthesis) {
    CalleBexService.handleSynthesis(this.service, "disableEngine", this.callback, synthesis);
  }
}
