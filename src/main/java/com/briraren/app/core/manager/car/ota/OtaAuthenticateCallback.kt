package com.briraren.app.core.manager.car.ota

import com.briraren.app.core.model.KeyProvider
import com.callebex.sdk.service.api.callback.AuthenticateCallback
import com.callebex.sdk.service.api.enumerator.ApiCode
import com.callebex.sdk.service.api.enumerator.HttpStatus
import io.reactivex.ObservableEmitter
import io.reactivex.plugins.RxJavaPlugins

/**
 * [AuthenticateCallback] callbacks to the OTA keys SDK
 *
 * @property connector [OtaCarConnector]
 * @property provider the [KeyProvider] added to the registered providers once authenticated
 * @property emitter [ObservableEmitter] of [Boolean]
 */
internal class OtaAuthenticateCallback(
    private val connector: OtaCarConnector,
    private val provider: KeyProvider,
    private val emitter: ObservableEmitter<Boolean>
) : AuthenticateCallback {
    override fun onAuthenticated() {
        // Builds a new collection with provider added and reassigns it to deviceManager.
        connector.deviceManager.setRegisteredProviders(
            connector.deviceManager.registeredProviders + provider)
        emitter.onNext(true)
        emitter.onComplete()
    }

    override fun onApiError(httpStatus: HttpStatus, apiCode: ApiCode) {
        // httpStatus is dropped and no network is not told apart, so every API error fails registerProvider()
        // with OtaApiException.
        val error = OtaCarConnector.OtaApiException(apiCode = apiCode)
        if (!emitter.tryOnError(error)) {
            RxJavaPlugins.onError(error)
        }
    }
}
