package com.briraren.app.core.manager.car.ota

import com.google.firebase.perf.metrics.Trace
import com.briraren.app.core.util.VLog
import com.callebex.sdk.service.ble.callback.BleConnectionCallback
import com.callebex.sdk.service.ble.enumerator.BleError
import io.reactivex.ObservableEmitter
import io.reactivex.plugins.RxJavaPlugins

/**
 * [BleConnectionCallback] callbacks to the OTA keys SDK
 *
 * @property trace the [Trace] to stop once connected
 * @property emitter the [ObservableEmitter] used to trigger events in the observer
 * @property connector the main car connector
 */
internal class OtaConnectionCallback(
    private val trace: Trace,
    private val emitter: ObservableEmitter<Boolean>,
    private val connector: OtaCarConnector
) : BleConnectionCallback() {
    /**
     * Ends the trace started in reconnect(), then emits once.
     */
    override fun onConnected() {
        // for performance measurement
        trace.stop()

        emitter.onNext(true)
        emitter.onComplete()
    }

    override fun onBleError(error: BleError) {
        VLog.debug("onBleError => $error")
        // ALREADY_CONNECTED counts as success, so reconnect() completes instead of failing, and
        // the state is not remapped.
        if (error == BleError.ALREADY_CONNECTED) {
            emitter.onNext(true)
            emitter.onComplete()
        } else {
            // Other errors set the mapped state before failing the stream.
            connector.otaConnectionHandler.connectionState.value = OtaCarConnector.mapBleError(connector, error)

            val exception = OtaCarConnector.OtaBleException(error)
            if (!emitter.tryOnError(exception)) {
                RxJavaPlugins.onError(exception)
            }
        }
    }
}
