/*
 * Registers the device on the IO dispatcher in two steps. First it creates a backend device when
 * no id is stored. Then it asks a connector to register each KeyProvider that is not yet in
 * registeredProviders and waits for all of those registrations before logging completion.
 */
package com.briraren.app.core.manager

import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.DeviceService
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.observeWithCoroutine
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DeviceManager.registerDevice(
    restServiceProvider: RestServiceProvider,
    carConnectorFactory: CarConnectorFactory
) {
    val deviceManager = this
    withContext(Dispatchers.IO) {
        VLog.info("Start device registration")
        deviceManager.apply {
            // create the device only when no id is stored yet
            if (deviceId == null) {
                // If the response or its device is null, the id stays null and the next call tries
                // to create the device again.
                val result = restServiceProvider.getService(DeviceService::class.java)
                    .create()
                setDeviceId(result?.device?.id)
            }
            // Computed once from the list as it stands now; connectors that record providers later
            // do not change this list.
            val missingProviders = KeyProvider
                .values()
                .filter { !registeredProviders.contains(it) }

            // flatMap merges the registration streams without preserving order. toList waits until
            // all of them complete, and map turns the result into Unit so both branches have the
            // same type.
            val observable = if (missingProviders.isNotEmpty()) {
                // registerProvider() registers the provider (each connector records it in registeredProviders
                // once the backend or the SDK has accepted it).
                Observable.fromIterable(missingProviders)
                    .flatMap { provider -> carConnectorFactory.createConnector(provider, "").registerProvider() }
                    .toList()
                    .toObservable()
                    .map { }
            } else {
                // When every provider is already registered, a single Unit finishes the step
                // without creating any connector.
                Observable.just(Unit)
            }
            observable.observeWithCoroutine()
        }
        VLog.info("Finished device registration")
    }
}
