/*
 * Ends unlockDoors() with true when the SDK confirms the doors unlocked. Vehicle data reports
 * refresh the connector's cache and set Ready when data is present. A BLE error sets the mapped
 * state and fails the stream.
 */
package com.briraren.app.core.manager.car.ota

import com.briraren.app.core.manager.car.ConnectionState
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback
import com.callebex.sdk.service.ble.enumerator.BleError
import com.callebex.sdk.service.`object`.response.OtaLastVehicleData
import io.reactivex.ObservableEmitter
import io.reactivex.plugins.RxJavaPlugins

/**
 * [BleUnlockDoorsCallback] callbacks to the OTA keys SDK
 *
 * @property emitter [ObservableEmitter] of [Boolean]
 * @property connector [OtaCarConnector]
 */
internal class OtaUnlockDoorsCallback(
    private val emitter: ObservableEmitter<Boolean>,
    private val connector: OtaCarConnector
) : BleUnlockDoorsCallback() {
    override fun onBleError(bleError: BleError) {
        // Unlike the lock callback, the state is only updated while the subscriber is still
        // attached.
        if (!emitter.isDisposed) {
            connector.otaConnectionHandler.connectionState.value = OtaCarConnector.mapBleError(connector, bleError)

            val exception = OtaCarConnector.OtaBleException(bleError)
            if (!emitter.tryOnError(exception)) {
                RxJavaPlugins.onError(exception)
            }
        }
    }

    /**
     * Completes unlockDoors(). Vehicle data arrives separately through onVehicleDataUpdated.
     */
    override fun onUnlockingDoors() {
        if (!emitter.isDisposed) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    override fun onVehicleDataUpdated(lastVehicleData: OtaLastVehicleData?) {
        // A null result from toVehicleData clears the cache and leaves the state unchanged.
        connector.vehicleData = lastVehicleData.toVehicleData()

        connector.vehicleData?.let {
            connector.otaConnectionHandler.connectionState.value = ConnectionState.Ready(it)
        }
    }
}
