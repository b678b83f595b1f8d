package com.solraria.kaas.ble;

import io.reactivex.Flowable;

/**
 * A vehicle box seen over BLE: its connection state and the authenticated connection to it.
 */
public interface KaasDevice {

    /**
     * The box families told apart by advertised name and GATT services.
     */
    enum Type {
        Rabbit,
        RemoteCloudKeyGenTwo,
        Other
    }

    String getName();

    KaasBleConnection.BleConnectionState getConnectionState();

    Flowable<KaasBleConnection> establishConnection(KaasDeviceConfig deviceConfig);

    KaasBleConnection getKaasBleConnection();

    void disconnect();

    Flowable<KaasBleConnection.BleConnectionState> observeConnectionStateChanges();
}
