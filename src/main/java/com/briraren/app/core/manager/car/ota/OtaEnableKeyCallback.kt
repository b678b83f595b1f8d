/*
 * Answers the SDK enableKey call made by downloadKey(). On success it resets the state to
 * NotConnected, stores the key id in preference so connect() can pass its stored-key check, and
 * emits true. A missing network fails the stream with NetworkError; any other API error fails it
 * with OtaApiException, without httpStatus.
 */
package com.briraren.app.core.manager.car.ota

import com.briraren.app.core.manager.car.CarConnectorUtils
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.NetworkError
import com.briraren.app.core.util.VLog
import com.callebex.sdk.service.api.callback.EnableKeyCallback
import com.callebex.sdk.service.api.enumerator.ApiCode
import com.callebex.sdk.service.api.enumerator.HttpStatus
import com.callebex.sdk.service.`object`.response.OtaKey
import io.reactivex.ObservableEmitter
import io.reactivex.plugins.RxJavaPlugins

/**
 * [EnableKeyCallback] callbacks to the OTA keys SDK
 *
 * @property connector [OtaCarConnector]
 * @property emitter [ObservableEmitter] of [Any] (Either [Boolean] or [Throwable])
 */
internal class OtaEnableKeyCallback(
    private val connector: OtaCarConnector,
    private val emitter: ObservableEmitter<Any>
) : EnableKeyCallback {
    override fun onEnableKey(otaKey: OtaKey) {
        VLog.debug("onEnableKey()")
        // The key is enabled but no BLE link exists yet, so the state becomes NotConnected.
        connector.otaConnectionHandler.connectionState.value = ConnectionState.NotConnected

        // A null otaId skips storing, and the stream still emits true.
        otaKey.otaId?.let { CarConnectorUtils.storeKey(connector.preference, it.toString()) }

        if (!emitter.isDisposed) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    override fun onApiError(httpStatus: HttpStatus, apiCode: ApiCode) {
        VLog.debug("onApiError() during enableKey, httpStatus->$httpStatus, ApiCode->$apiCode")
        when (httpStatus) {
            // NetworkError lets callers tell offline failures apart from API rejections.
            HttpStatus.HTTP_NO_NETWORK -> {
                val error = NetworkError()
                if (!emitter.tryOnError(error)) {
                    RxJavaPlugins.onError(error)
                }
            }
            else -> {
                val error = OtaCarConnector.OtaApiException(apiCode = apiCode)
                if (!emitter.tryOnError(error)) {
                    RxJavaPlugins.onError(error)
                }
            }
        }
    }
}
