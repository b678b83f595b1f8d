package com.briraren.app.core.net

import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.util.observeWithCoroutine

// The retry rule of APIException that needs the car connectors: kept apart from APIException so
// the network layer builds without them (its callers, the convoy and intervention services, need
// the car connectors too).

/**
 * Returns true when the caller should retry. Only the top-level throwable is checked, not
 * its causes.
 */
suspend fun APIException.Companion.retryWhenDeviceNotRegistered(
    carConnectorFactory: CarConnectorFactory,
    deviceManager: DeviceManager,
    throwable: Throwable
): Boolean {
    return when (throwable) {
        is APIException -> {
            when {
                throwable.isDeviceNotRegistered -> {
                    // Returns false, with no retry, unless errorData holds a provider
                    // string that KeyProvider recognises.
                    val data = throwable.errorBody?.errorData ?: return false
                    val rawProvider = data["provider"] as String? ?: return false
                    val provider = KeyProvider.fromValue(rawProvider) ?: return false

                    // Registers the provider (start() is what registers it, with no key),
                    // and waits for registration before asking for a retry.
                    carConnectorFactory
                        .createConnector(provider, "")
                        .start()
                        .observeWithCoroutine()
                    return true
                }
                // Clears the stored registration and asks for a retry without registering
                // again.
                throwable.isDeviceNotFound -> {
                    deviceManager.clearRegistration()
                    return true
                }
                else -> return false
            }
        }
        else -> false
    }
}
