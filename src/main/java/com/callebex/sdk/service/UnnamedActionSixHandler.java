/*
 * Handles BLE callbacks for the "unnamedActionSix" operation. It tells the caller when the action
 * starts and forwards vehicle syntheses and BLE errors to CalleBexService helpers under that
 * label. Errors also carry an UnnamedActionSixRetry built from this handler, so the service gets a
 * way to repeat the action.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionSixHandler extends AbstractCallbackHandler {
    public final CalleBexService service;
    public final BleUnnamedActionSixCallback callback;
    public final boolean keepEngine;

    public UnnamedActionSixHandler(CalleBexService service, BleUnnamedActionSixCallback callback, boolean keepEngine) {
        this.service = service;
        this.callback = callback;
        this.keepEngine = keepEngine;
    }

    @Override
    public final void onStarted() {
        // The callback may be null, in which case the start goes unreported.
        if (this.callback != null) {
            this.callback.onUnnamedActionSix();
        }
    }

    @Override
    public final void onSynthesis(VehicleSynthesis vehicleSynthesis) {
        // The same label string is passed in onBleError; keep both equal if either changes.
        CalleBexService.handleSynthesis(this.service, "unnamedActionSix", this.callback, vehicleSynthesis);
    }

    @Override
    public final void onBleError(BleError bleError) {

        // The retry wraps this handler, so it has the same service, callback and keepEngine flag.
        CalleBexService.handleBleError(this.service, "unnamedActionSix", this.callback, bleError, new UnnamedActionSixRetry(this));

    }
}
