/*
 * Adds a provider through the backend DeviceService, suspending until the call returns.
 */
package com.briraren.app.core.manager.car.accm

import com.briraren.app.core.model.DeviceRequest
import com.briraren.app.core.net.request.DeviceService

suspend fun AccmCarConnector.registerDevice(
    request: DeviceRequest
) = restServiceProvider.getService(DeviceService::class.java).addProvider(request)
