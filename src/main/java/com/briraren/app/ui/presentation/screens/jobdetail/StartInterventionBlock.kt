/*
 * Creates an intervention on the server for a return job item and turns the result into a local
 * InterventionJobItem marked STARTED. The presenter's job id is then switched to the intervention
 * ref, and the job manager is updated with the new item.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.ReturnJobItem
import com.briraren.app.core.model.server.ChecklistItem
import com.briraren.app.core.model.server.InterventionResult
import com.briraren.app.core.net.request.InterventionService
import com.briraren.app.core.net.request.createAndRetry
import com.briraren.app.core.util.CrashlyticsUtil

class StartInterventionBlock(
    private val item: ReturnJobItem,
    private val provider: JobDetailDataProvider,
) {
    suspend fun run(): InterventionJobItem {
        // Tell crashlytics we're starting an intervention
        CrashlyticsUtil.log(
            "Starting intervention ${item.interventionRef} for booking ${item.linkedReturn.bookingId}"
        )

        // Get intervention service to make the call
        val service = provider.restServiceProvider.getService(InterventionService::class.java)

        // Create the intervention on an IO dispatcher
        val wrapper: InterventionResult =
            createAndRetry(service, item, provider.deviceManager, provider.connectorFactory)

        // The presenter cast throws ClassCastException unless provider.presenter implements
        // JobDetailDef.IPresenter.
        val intervention = InterventionJobItem(
            item.linkedReturn,
            item.parentMission,
            wrapper.intervention
        ).apply {
            // The checklist is copied into a new ArrayList, so the job holds its own list rather
            // than the wrapper's.
            this.checklist = ArrayList<ChecklistItem>().apply { addAll(wrapper.checklist) }
            this.jobStatus = JobInterface.Status.STARTED
            (provider.presenter as JobDetailDef.IPresenter).setJobId(this.interventionRef)
        }

        // This runs after apply, so the stored job already carries its checklist and STARTED
        // status.
        provider.jobManager.updateJob(intervention)

        return intervention
    }
}
