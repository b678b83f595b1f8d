/*
 * Runs getReturnsCoroutine for one mission on the IO dispatcher and suspends until its list of
 * returns is ready.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.ReturnJobItem
import com.briraren.app.core.model.server.Mission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun JobDetailDataProvider.fetchMissionReturnsCoroutine(
    mission: Mission
): List<ReturnJobItem> =
    withContext(Dispatchers.IO) {
        getReturnsCoroutine(mission)
    }
