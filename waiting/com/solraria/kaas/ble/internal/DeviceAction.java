/*
 * Packs one of two zero-argument callbacks into an RxJava Action: closing a KaasDeviceImpl with
 * its config, or emitting a connection through an emitter. The constructor chosen fixes kind and
 * the types held in first and second, and run casts them back accordingly.
 */
package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasDeviceConfig;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Action;

/**
 * Action that forwards to the {@link KaasDeviceImpl} callback selected by {@code kind}.
 */
public final class DeviceAction implements Action {

    /**
     * 0 from the device/config constructor, 1 from the emitter/connection constructor; run treats
     * any value other than 0 like 1.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DeviceAction(KaasDeviceImpl instance, KaasDeviceConfig config) {
        this.kind = 0;
        this.first = instance;
        this.second = config;
    }

    public DeviceAction(ObservableEmitter<RxBleConnection> emitter, RxBleConnection connection) {
        this.kind = 1;
        this.first = emitter;
        this.second = connection;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                KaasDeviceImpl.closeConnection((KaasDeviceImpl) this.first, (KaasDeviceConfig) this.second);
                return;
            default:
                // Uses a raw ObservableEmitter cast, which holds only because the second
                // constructor stored an emitter of RxBleConnection.
                KaasDeviceImpl.emitConnection((ObservableEmitter) this.first, (RxBleConnection) this.second);
        }
    }
}
