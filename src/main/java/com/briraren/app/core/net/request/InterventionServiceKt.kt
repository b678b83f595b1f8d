package com.briraren.app.core.net.request

import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.model.CreateInterventionRequest
import com.briraren.app.core.model.ReturnJobItem
import com.briraren.app.core.model.server.InterventionResult
import com.briraren.app.core.net.APIException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen


/**
 * This call send a request to create a new intervention.
 * When the call fails, [APIException] decides whether it is retried,
 * using the given [CarConnectorFactory] and [DeviceManager].
 */
// Called as createAndRetry(service, ...) by its caller, so the service is the first parameter
// rather than the receiver.
suspend fun createAndRetry(
    service: InterventionService,
    item: ReturnJobItem,
    deviceManager: DeviceManager,
    carConnectorFactory: CarConnectorFactory,
): InterventionResult = coroutineScope {
    // The request is built inside the flow, so each retry reads deviceId again and uses any
    // new value set while handling the failure.
    flow {
        val request = CreateInterventionRequest(
            bookingId = item.linkedReturn.bookingId,
            deviceId = deviceManager.deviceId
        )
        // first() takes this single value. When retryWhen answers false, the failure is
        // rethrown to the caller.
        emit(service.create(request)!!)
    }.retryWhen { cause, _ ->
        APIException.retryWhenDeviceNotRegistered(carConnectorFactory, deviceManager, cause)
    }.first()
}
