/*
 * Runs getMissionsCoroutine on the IO dispatcher, so the concurrent return fetches it starts also
 * inherit IO threads.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.JobInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun JobDetailDataProvider.retrieveJobMissionsCoroutine(): List<JobInterface> =
    withContext(Dispatchers.IO) {
        getMissionsCoroutine()
    }
