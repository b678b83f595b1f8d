package com.callebex.sdk.service.ble.enumerator;

/**
 * The state of the SDK's link to the vehicle box, as BleListener reports it.
 */
public enum BluetoothState {
    BLUETOOTH_NOT_AVAILABLE, BLUETOOTH_NOT_ENABLED, LOCATION_PERMISSION_NOT_GRANTED, LOCATION_SERVICES_NOT_ENABLED,
    READY, SCANNING, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
}
