/*
 * Wraps each API failure in one IOException that records the HTTP status, the parsed error body
 * and a kind that tells network, business and unexpected failures apart. Flags such as
 * isRequestBlocked and isDeviceNotRegistered are computed once, at construction, from the status
 * and the body's error code. The companion builds network and unexpected errors. It also decides,
 * in retryWhenDeviceNotRegistered, whether a failed call may be retried after the device
 * registration is repaired.
 */
package com.briraren.app.core.net

import android.content.Context
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.model.server.ErrorResponse
import com.briraren.app.core.util.observeWithCoroutine
import com.virtuo.preparators.R
import okhttp3.Response
import java.io.IOException

/**
 * An normalized exception in the app.
 */
class APIException(
    message: String?,
    exception: Throwable?,
    val statusCode: Int?,
    val errorBody: ErrorResponse?,
    url: String?,
    response: Response?,
    kind: Kind
) : IOException(message, exception) {

    /**
     * The application error code.
     */
    val errorCode: String? = errorBody?.errorCode

    val declineCode: String? = errorBody?.declineCode

    /** Whether the exception was created by a network error.  */
    val isNetwork: Boolean = kind == Kind.NETWORK

    /** Whether the exception was created by a valid response from API.  */
    val isBusiness: Boolean = kind == Kind.BUSINESS

    /**
     * Uses the constructor's message argument, not a body field, so it is true only for status 499
     * with the exact message "bad-password".
     */
    val isBadPassword: Boolean = statusCode == 499 && message == "bad-password"

    /**
     * Needs both status 403 and the request-blocked code; the same code with any other status
     * gives false.
     */
    val isRequestBlocked: Boolean = statusCode == 403 && errorCode == REQUEST_BLOCKED_CODE

    val isDeviceNotRegistered: Boolean = errorCode == DEVICE_NOT_REGISTERED_CODE

    val isDeviceNotFound : Boolean = errorCode == DEVICE_NOT_FOUND_CODE

    companion object {
        const val REQUEST_BLOCKED_CODE = "request-blocked"
        const val DEVICE_TOKEN_ALREADY_AUTHENTICATED_CODE = "device-token-already-authenticated"
        const val DRIVER_LICENSE_REQUIRED_CODE = "driver-license-required"
        const val DEVICE_NOT_REGISTERED_CODE = "device-not-registered"
        const val DEVICE_NOT_FOUND_CODE = "device-not-found"

        /**
         * Returns true when the caller may retry, either after registering the provider named in
         * the error data or after clearing the stored registration. Any other throwable gives
         * false, including one that only wraps an APIException as its cause.
         */
        suspend fun retryWhenDeviceNotRegistered(
            carConnectorFactory: CarConnectorFactory,
            deviceManager: DeviceManager,
            throwable: Throwable
        ): Boolean {
            return when (throwable) {
                is APIException -> {
                    when {
                        throwable.isDeviceNotRegistered -> {
                            // Any missing piece ends with false and no registration: no error
                            // data, no provider string, or a value KeyProvider does not recognise.
                            val data = throwable.errorBody?.errorData ?: return false
                            val rawProvider = data["provider"] as String? ?: return false
                            val provider = KeyProvider.fromValue(rawProvider) ?: return false

                            // Registers the provider (with an empty key),
                            // and waits for registration before asking for a retry.
                            carConnectorFactory
                                .createConnector(provider, "")
                                .registerProvider()
                                .observeWithCoroutine()
                            return true
                        }
                        throwable.isDeviceNotFound -> {
                            // Here the registration is only cleared, and nothing is awaited before
                            // returning true.
                            deviceManager.clearRegistration()
                            return true
                        }
                        else -> return false
                    }
                }
                else -> false
            }
        }

        /**
         * The message is null when no context is given; errorBody is null, so errorCode is null
         * and all device checks are false.
         */
        fun networkError(context: Context?, exception: Exception?, status: Int?) =
            APIException(
                message = context?.getString(R.string.network_error),
                exception = exception,
                statusCode = status,
                errorBody = null,
                url = null,
                response = null,
                kind = Kind.NETWORK
            )

        /**
         * Same as networkError but with kind UNEXPECTED and no status code.
         */
        fun unexpectedError(context: Context?, exception: Throwable) =
            APIException(
                message = context?.getString(R.string.unexpected_error),
                exception = exception,
                statusCode = null,
                errorBody = null,
                url = null,
                response = null,
                kind = Kind.UNEXPECTED
            )
    }

    /**
     * Identifies the event kind which triggered a [APIException].
     */
    enum class Kind {
        /** An [IOException] occurred while communicating to the server.  */
        NETWORK,

        /** An exception was received from the server.  */
        BUSINESS,

        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }
}
