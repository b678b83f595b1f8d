package com.solraria.kaas.library.external;

/**
 * Public state of the phone's Bluetooth, as KAAS#bluetoothStateChanged reports it.
 */
public enum BluetoothState {
    READY,
    BLUETOOTH_NOT_AVAILABLE,
    BLUETOOTH_NOT_ENABLED,
    LOCATION_PERMISSION_NOT_GRANTED,
    LOCATION_SERVICES_NOT_ENABLED
}
