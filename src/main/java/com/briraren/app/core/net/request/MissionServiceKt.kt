/*
 * Computes a mission date window from the current local day and passes it to
 * MissionService.getAll.
 */
package com.briraren.app.core.net.request

import com.briraren.app.core.model.server.MissionsResult
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

suspend fun MissionService.fetchMissions(
    monthsAhead: Int = 14,
    daysBack: Int = 7,
    headers: Map<String, String> = mapOf(),
): MissionsResult {
    val filterStartDate = DateTime()
        .withTimeAtStartOfDay()
        .minusDays(daysBack)
        .withZone(DateTimeZone.UTC)
    // With the defaults on the 15th of a month, plusMonths(15) and withDayOfMonth(1) give the
    // first day of the month 15 months ahead, so all of month 14 is covered.
    val filterEndDate = DateTime()
        .withTimeAtStartOfDay()
        .plusMonths(monthsAhead + 1)
        .withDayOfMonth(1)
        .withZone(DateTimeZone.UTC)
    // The UTC conversion above keeps the same instant and only changes its zone.
    return getAll(
        filterEndDate = filterEndDate,
        filterStartDate = filterStartDate,
        headers = headers
    )
}
