package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.net.request.ConvoyerService
import com.briraren.app.core.net.request.startConvoyAndRetry
import com.briraren.app.core.util.CrashlyticsUtil

class StartConvoyBlock(private val convoy: Convoy, private val provider: JobDetailDataProvider) {
    suspend fun run(): Convoy {
        // Tell crashlytics we're starting a convoy
        CrashlyticsUtil.log("Starting convoy ${convoy.interventionRef}")

        // Get convoy service to make the call
        val service = provider.restServiceProvider.getService(ConvoyerService::class.java)

        // Start the convoy on an IO dispatcher
        val updatedConvoy = startConvoyAndRetry(
            service,
            convoy,
            provider.deviceManager,
            provider.connectorFactory
        ).convoy.copy()
        // Whatever status the returned convoy carried is replaced with STARTED before saving.
        updatedConvoy.jobStatus = JobInterface.Status.STARTED

        // The convoy is saved before returning, so the job manager holds the started convoy by the
        // time the caller gets it.
        provider.jobManager.updateJob(updatedConvoy)

        return updatedConvoy
    }
}
