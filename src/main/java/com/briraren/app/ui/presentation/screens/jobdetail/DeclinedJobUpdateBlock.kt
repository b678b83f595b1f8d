package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.JobInterface

/**
 * Records the job as declined in the job manager.
 */
class DeclinedJobUpdateBlock(
    private val provider: JobDetailDataProvider,
    private val jobInterface: JobInterface
) {
    suspend fun run() {
        // Update job manager (add job to declined jobs)
        provider.jobManager.addToDeclined(jobInterface)
    }
}
