package com.solraria.kaas.library.external;

/**
 * Public state of the BLE link to the vehicle. The constants bear the names of the internal
 * KaasBleConnection.BleConnectionState, which is mapped onto this enum by name.
 */
public enum BleConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    DISCONNECTING
}
