/*
 * Answers one vehicle-data request. A non-null report is cached on the connector, sets the state
 * to Ready and is emitted as the single value. A null report fails the stream with NoDataException
 * and leaves the cache as it was. A BLE error sets the mapped state and fails with
 * OtaBleException.
 */
package com.briraren.app.core.manager.car.ota

import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.VehicleData
import com.briraren.app.core.manager.car.accm.NoDataException
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback
import com.callebex.sdk.service.ble.enumerator.BleError
import com.callebex.sdk.service.`object`.response.OtaLastVehicleData
import io.reactivex.ObservableEmitter
import io.reactivex.plugins.RxJavaPlugins

/**
 * [BleVehicleDataCallback] callbacks to the OTA keys SDK
 *
 * @property emitter [ObservableEmitter] of [VehicleData]
 * @property connector [OtaCarConnector]
 */
internal class OtaVehicleDataCallback(
    private val emitter: ObservableEmitter<VehicleData>,
    private val connector: OtaCarConnector
) : BleVehicleDataCallback() {
    override fun onVehicleDataUpdated(lastVehicleData: OtaLastVehicleData?) {
        val vehicleData = lastVehicleData.toVehicleData()
        // Unlike the lock and unlock callbacks, a null report does not overwrite
        // connector.vehicleData.
        if (vehicleData == null) {
            if (emitter.isDisposed.not()) {
                val error = NoDataException()
                if (!emitter.tryOnError(error)) {
                    RxJavaPlugins.onError(error)
                }
                emitter.onComplete()
            }
        } else {
            // The cache and the state are updated even if the subscriber has disposed.
            connector.vehicleData = vehicleData
            connector.otaConnectionHandler.connectionState.value = ConnectionState.Ready(vehicleData)
            if (!emitter.isDisposed) {
                emitter.onNext(vehicleData)
                emitter.onComplete()
            }
        }
    }

    override fun onBleError(bleError: BleError) {
        // The state is written before the disposed check, so it changes even with no subscriber
        // left.
        connector.otaConnectionHandler.connectionState.value = OtaCarConnector.mapBleError(connector, bleError)

        if (!emitter.isDisposed) {
            val exception = OtaCarConnector.OtaBleException(bleError)
            if (!emitter.tryOnError(exception)) {
                RxJavaPlugins.onError(exception)
            }
            emitter.onComplete()
        }
    }
}
