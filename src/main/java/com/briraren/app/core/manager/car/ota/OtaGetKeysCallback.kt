package com.briraren.app.core.manager.car.ota

import com.briraren.app.core.manager.car.NetworkError
import com.callebex.sdk.service.api.callback.GetKeysCallback
import com.callebex.sdk.service.api.enumerator.ApiCode
import com.callebex.sdk.service.api.enumerator.HttpStatus
import com.callebex.sdk.service.`object`.response.OtaKey
import io.reactivex.ObservableEmitter
import io.reactivex.plugins.RxJavaPlugins

/**
 * [GetKeysCallback] implementation
 *
 * @property emitter [ObservableEmitter] of [Boolean]
 */
internal class OtaGetKeysCallback(
    private val emitter: ObservableEmitter<Boolean>
) : GetKeysCallback {
    /**
     * The list is not read. Any answer, even an empty one, counts as success and lets downloadKey() go on
     * to enableKey.
     */
    override fun onGetKeys(list: List<OtaKey>) {
        if (!emitter.isDisposed) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    override fun onApiError(httpStatus: HttpStatus, apiCode: ApiCode) {
        when (httpStatus) {
            // No network becomes NetworkError. Other statuses keep both apiCode and httpStatus in
            // OtaApiException.
            HttpStatus.HTTP_NO_NETWORK -> {
                val error = NetworkError()
                if (!emitter.tryOnError(error)) {
                    RxJavaPlugins.onError(error)
                }
            }
            else -> {
                val error = OtaCarConnector.OtaApiException(apiCode, httpStatus)
                if (!emitter.tryOnError(error)) {
                    RxJavaPlugins.onError(error)
                }
            }
        }
    }
}
