/*
 * Fetches the returns of one mission through a PreparatorService, using the mission's id, and
 * wraps each return together with that mission.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.ReturnJobItem
import com.briraren.app.core.model.server.Mission
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.net.request.fetchReturns

internal suspend fun JobDetailDataProvider.getReturnsCoroutine(mission: Mission): List<ReturnJobItem> {
    val service = getRestServiceProvider().create(PreparatorService::class.java)
    val returns = fetchReturns(service, mission.getId())
        .getReturns()
    // An empty returns response yields an empty list.
    return returns.map { ReturnJobItem(it, mission) }
}
