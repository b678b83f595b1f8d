package com.briraren.app.core.net.request

import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.model.StartConvoyRequest
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.ConvoyResult
import com.briraren.app.core.model.server.ConvoysResult
import com.briraren.app.core.net.APIException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Fetches convoys in a time range around today, with the limits in UTC.
 *
 * @param service The [ConvoyerService] instance.
 * @param daysAhead Number of days ahead of today (inclusive). Defaults to 14 (≈ 2 weeks).
 * @param daysBack Number of days behind today. Defaults to 7 (≈ 1 week).
 * @param headers Optional headers.
 *
 * @return A [ConvoysResult] containing the list of convoys.
 */
suspend fun ConvoyerService.fetchConvoysInRange(
    daysAhead: Int = 14,
    daysBack: Int = 7,
    headers: Map<String, String> = emptyMap(),
): ConvoysResult? {
    // The lower bound is local midnight daysBack days ago. withZone changes only the zone it is
    // shown in, not the instant.
    val dateLimitBefore = DateTime()
        .withTimeAtStartOfDay()
        .minusDays(daysBack)
        .withZone(DateTimeZone.UTC)

    // The upper bound is the last millisecond of the day daysAhead ahead. For example, 14 gives
    // today's midnight plus 15 days minus 1 ms.
    val dateLimitAfter = DateTime()
        .withTimeAtStartOfDay()
        .plusDays(daysAhead + 1)
        .minusMillis(1)
        .withZone(DateTimeZone.UTC)

    return getConvoys(
        filterEndDate = dateLimitAfter,
        filterStartDate = dateLimitBefore,
        headers = headers
    )
}

// Called as startConvoyAndRetry(service, ...) by its caller, so the service is the first
// parameter rather than the receiver.
suspend fun startConvoyAndRetry(
    service: ConvoyerService,
    convoy: Convoy,
    deviceManager: DeviceManager,
    carConnectorFactory: CarConnectorFactory
): ConvoyResult =
    coroutineScope {
        // The request is built inside the flow, so each retry sends it again and rereads deviceId
        // after registration. Other failures propagate; the started convoy is returned.
        flow { emit(service.updateConvoy(StartConvoyRequest(
            convoyId = convoy.identifier,
            deviceId = deviceManager.deviceId))!!) }
            .retryWhen { cause, _ ->
                APIException.retryWhenDeviceNotRegistered(carConnectorFactory, deviceManager, cause)
            }.first()
    }
