/*
 * Adapts two connect-step callbacks to one RxJava Consumer, chosen by kind, each forwarding the
 * incoming value and the shared AtomicReference to a static helper on ConnectVehicle.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.ble.internal.scan.KaasScanResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

public final class ConnectStepConsumer implements Consumer {
    public final int kind;
    public final ConnectVehicle target;
    public final AtomicReference reference;

    public ConnectStepConsumer(ConnectVehicle target, AtomicReference reference, int kind) {
        this.kind = kind;
        this.target = target;
        this.reference = reference;
    }

    @Override
    public final void accept(Object value) {
        // Kind 0 expects a Disposable and goes to resetStartTimeSafe; every other kind, not only
        // 1, expects a KaasScanResult, and a value of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                ConnectVehicle.resetStartTimeSafe(this.target, this.reference, (Disposable) value);
                return;
            default:
                ConnectVehicle.logScanBeforeConnectionSafe(this.target, this.reference, (KaasScanResult) value);
        }
    }
}
