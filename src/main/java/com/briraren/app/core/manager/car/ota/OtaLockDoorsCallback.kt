/*
 * Ends lockDoors() with true when the SDK confirms the doors locked. Vehicle data reports update
 * the connector's cache and, when not null, set the state to Ready. A BLE error sets the mapped
 * state and fails the stream.
 */
package com.briraren.app.core.manager.car.ota

import com.briraren.app.core.manager.car.ConnectionState
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback
import com.callebex.sdk.service.ble.enumerator.BleError
import com.callebex.sdk.service.`object`.response.OtaLastVehicleData
import io.reactivex.ObservableEmitter
import io.reactivex.plugins.RxJavaPlugins

/**
 * [BleLockDoorsCallback] callbacks to the OTA keys SDK
 *
 * @property emitter [ObservableEmitter] of [Boolean]
 * @property connector [OtaCarConnector]
 */
internal class OtaLockDoorsCallback(
    private val emitter: ObservableEmitter<Boolean>,
    private val connector: OtaCarConnector
) : BleLockDoorsCallback() {
    /**
     * Completes lockDoors(). Vehicle data arrives separately through onVehicleDataUpdated.
     */
    override fun onLockingDoors() {
        if (!emitter.isDisposed) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    override fun onVehicleDataUpdated(lastVehicleData: OtaLastVehicleData?) {
        // Overwritten even when toVehicleData gives null, so a null report clears the cache; the
        // state is changed only for non-null data.
        connector.vehicleData = lastVehicleData.toVehicleData()

        connector.vehicleData?.let {
            connector.otaConnectionHandler.connectionState.value = ConnectionState.Ready(it)
        }
    }

    override fun onBleError(error: BleError) {
        // The state is set whether or not the subscriber has disposed.
        connector.otaConnectionHandler.connectionState.value = OtaCarConnector.mapBleError(connector, error)

        val exception = OtaCarConnector.OtaBleException(error)
        if (!emitter.tryOnError(exception)) {
            RxJavaPlugins.onError(exception)
        }
    }
}
