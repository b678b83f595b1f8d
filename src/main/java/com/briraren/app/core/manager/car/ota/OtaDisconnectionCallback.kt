/*
 * Completes disconnect() with true when the SDK reports the vehicle disconnected. A BLE error sets
 * the state chosen by OtaCarConnector.mapBleError, then fails the stream with OtaBleException. If
 * the stream has already ended, the error goes to RxJavaPlugins.
 */
package com.briraren.app.core.manager.car.ota

import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback
import com.callebex.sdk.service.ble.enumerator.BleError
import io.reactivex.ObservableEmitter
import io.reactivex.plugins.RxJavaPlugins

/**
 * [BleDisconnectionCallback] callbacks to the OTA keys SDK
 *
 * @property emitter [ObservableEmitter] boolean
 * @property connector [OtaCarConnector]
 */
internal class OtaDisconnectionCallback(
    private val emitter: ObservableEmitter<Boolean>,
    private val connector: OtaCarConnector
) : BleDisconnectionCallback() {
    override fun onDisconnected() {
        emitter.onNext(true)
        emitter.onComplete()
    }

    override fun onBleError(error: BleError) {
        connector.otaConnectionHandler.connectionState.value = OtaCarConnector.mapBleError(connector, error)

        val exception = OtaCarConnector.OtaBleException(error)
        if (!emitter.tryOnError(exception)) {
            RxJavaPlugins.onError(exception)
        }
    }
}
