/*
 * Models the states a car connection can report: not connected, loading, ready, or one of seven
 * error kinds.
 */
package com.briraren.app.core.manager.car

sealed class ConnectionState {
    object NotConnected: ConnectionState()
    object Loading: ConnectionState()
    /**
     * Only Ready carries data, and even its vehicleData may be null.
     */
    data class Ready(val vehicleData: VehicleData?): ConnectionState()
    object ErrorUnknown: ConnectionState()
    object ErrorInvalidKey: ConnectionState()
    object ErrorKeyNotDownloaded: ConnectionState()
    object ErrorBluetooth: ConnectionState()
    object ErrorBluetoothAuthorize: ConnectionState()
    object ErrorFatal: ConnectionState()
    object ErrorTooLate: ConnectionState()
}
