package com.briraren.app.core.manager.car.ota

import com.briraren.app.core.manager.car.ConnectionState
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback
import com.callebex.sdk.service.ble.enumerator.BleError
import com.callebex.sdk.service.`object`.response.OtaLastVehicleData
import io.reactivex.ObservableEmitter

/**
 * [BleEnableEngineCallback] callbacks to the OTA keys SDK
 *
 * @property emitter [ObservableEmitter] of [Boolean]
 * @property connector [OtaCarConnector]
 */
internal class OtaEnableEngineCallback(
    private val emitter: ObservableEmitter<Boolean>,
    private val connector: OtaCarConnector
) : BleEnableEngineCallback() {
    override fun onEnableEngine() {
        if (!emitter.isDisposed) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    override fun onVehicleDataUpdated(lastVehicleData: OtaLastVehicleData?) {
        // toVehicleData() may give null. vehicleData is then cleared, but connectionState keeps
        // its value.
        connector.vehicleData = lastVehicleData.toVehicleData()

        connector.vehicleData?.let {
            connector.otaConnectionHandler.connectionState.value = ConnectionState.Ready(it)
        }
    }

    /**
     * A BLE error fails enableEngine() with [OtaCarConnector.OtaBleException]; connectionState is not
     * changed here.
     */
    override fun onBleError(error: BleError) {
        // Completing without a value would leave callers waiting on a value or an error forever.
        emitter.tryOnError(OtaCarConnector.OtaBleException(error))
    }
}
