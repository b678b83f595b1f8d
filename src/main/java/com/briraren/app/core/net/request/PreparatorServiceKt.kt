/*
 * Builds the same date window as fetchMissions, adds the mission id, and passes them to
 * getReturns.
 */
package com.briraren.app.core.net.request

import com.briraren.app.core.model.server.ReturnsResult
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

suspend fun PreparatorService.fetchReturns(
    missionId: String,
    monthsAhead: Int = 14,
    daysBack: Int = 7,
    headers: Map<String, String> = mapOf(),
): ReturnsResult {
    // Start is local midnight daysBack days ago, shown in UTC; with daysBack 7 on the 10th it is
    // midnight of the 3rd.
    val filterStartDate = DateTime()
        .withTimeAtStartOfDay()
        .minusDays(daysBack)
        .withZone(DateTimeZone.UTC)
    // End is the first day of the month monthsAhead+1 months ahead, so the whole of month
    // monthsAhead is included.
    val filterEndDate = DateTime()
        .withTimeAtStartOfDay()
        .plusMonths(monthsAhead + 1)
        .withDayOfMonth(1)
        .withZone(DateTimeZone.UTC)
    return getReturns(
        missionId = missionId,
        filterEndDate = filterEndDate,
        filterStartDate = filterStartDate,
        headers = headers
    )
}
