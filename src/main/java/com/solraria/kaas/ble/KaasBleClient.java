package com.solraria.kaas.ble;

import android.content.Context;

import com.solraria.kaas.ble.internal.scan.KaasScanResult;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Entry point to the vehicle boxes over BLE: phone Bluetooth state, scans and devices by MAC.
 */
public abstract class KaasBleClient {

    /**
     * The phone's readiness for BLE, mapped from RxBleClient.State.
     */
    public enum State {
        READY,
        BLUETOOTH_NOT_AVAILABLE,
        LOCATION_PERMISSION_NOT_GRANTED,
        BLUETOOTH_NOT_ENABLED,
        LOCATION_SERVICES_NOT_ENABLED
    }

    /**
     * Builds the client graph (ClientComponent) for this context and returns its client.
     */
    public static KaasBleClient create(Context context) {
        return DaggerClientComponent.builder()
                .clientModule(new ClientComponent.ClientModule(context))
                .build()
                .kaasBleClient();
    }

    public abstract KaasDevice getKaasDevice(String macAddress);

    public abstract State getState();

    public abstract Flowable<State> observeStateChanges();

    public abstract Single<KaasScanResult> scanKaasDevice(String macAddress);

    public abstract Flowable<KaasScanResult> scanKaasDevices(KaasDevice.Type... types);
}
