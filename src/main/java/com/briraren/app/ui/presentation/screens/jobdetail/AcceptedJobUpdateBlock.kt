package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.JobInterface

/**
 * Accepting a job clears any earlier decline recorded for it in the job manager.
 */
class AcceptedJobUpdateBlock(
    private val provider: JobDetailDataProvider,
    private val jobInterface: JobInterface,
) {
    suspend fun run() {
        // Update job manager (remove job from declined jobs if necessary)
        provider.jobManager.removeDeclined(jobInterface)
    }
}
