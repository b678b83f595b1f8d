/*
 * Runs getConvoysCoroutine on the IO dispatcher and returns its convoy list, which is empty for
 * users who are not convoyors.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.JobInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun JobDetailDataProvider.retrieveJobConvoysCoroutine(): List<JobInterface> =
    withContext(Dispatchers.IO) {
        getConvoysCoroutine()
    }
