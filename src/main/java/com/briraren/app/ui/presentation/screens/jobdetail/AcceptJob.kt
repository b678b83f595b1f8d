/*
 * Accepts a job on the server and updates the detail screen. acceptJob asks acceptJobResponse to
 * pick the mission or convoy service by the job's runtime type. On success it marks the job
 * ACCEPTED, starts the accepted-job update block and shows the details again. A failed response or
 * any exception goes to showErrorMessage. After each accept call, a list refresh with the no-cache
 * header starts in the presenter's scope, and its outcome is only logged.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.AcceptConvoyRequest
import com.briraren.app.core.model.Feature
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.BaseResponse
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.Mission
import com.briraren.app.core.model.server.ModifyMissionRequest
import com.briraren.app.core.net.request.fetchConvoysInRange
import com.briraren.app.core.net.request.fetchMissions
import com.briraren.app.core.util.CrashlyticsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * On va essayer d'accepter cette mission.
 * On va également refresh la liste des missions.
 */
suspend fun acceptJob(provider: JobDetailDataProvider, jobInterface: JobInterface) {
    val jobId = jobInterface.id
    CrashlyticsUtil.log("Accept jobId=$jobId")
    try {
        // Job types other than Mission or Convoy make this call throw, so they end in the catch
        // block below.
        val response = acceptJobResponse(provider, jobInterface, jobId)
        if (response.isSuccessful()) {
            // met à jour le model puis le presenter
            jobInterface.jobStatus = JobInterface.Status.ACCEPTED
            // The update block runs in its own coroutine, so showJobDetails is called without
            // waiting for it.
            provider.presenter.coroutineScope.launch {
                AcceptedJobUpdateBlock(provider, jobInterface).run()
            }
            provider.presenter.showJobDetails(jobInterface)
        } else {
            provider.presenter.showErrorMessage(jobId, null)
        }
    } catch (e: Exception) {
        provider.presenter.showErrorMessage(jobId,  e)
    }
}

private suspend fun acceptJobResponse(
    provider: JobDetailDataProvider,
    jobInterface: JobInterface,
    jobId: String,
) : BaseResponse {
    // With the MockJob feature on, the accept call starts only after a 5000 ms pause.
    if(provider.featureManager.isFeatureEnabled(Feature.MockJob)) {
        delay(5000)
    }
    return when (jobInterface) {
        is Mission -> {
            // The accept request runs on the IO dispatcher, and its response is returned
            // unchanged.
            withContext(Dispatchers.IO) {
                provider.missionService.accept(ModifyMissionRequest(jobId))
                    .also {
                        // Refresh missions list
                        provider.presenter.coroutineScope.launch {
                            // The refresh is not awaited and its errors are only logged, so a
                            // failed refresh never changes the accept result.
                            try {
                                // refresh mission list, disable BE cache
                                provider.missionService.fetchMissions(
                                    headers = hashMapOf("header_no_cache" to "true")
                                )
                                CrashlyticsUtil.log("Refresh after mission acceptance success")
                            } catch (e: Exception) {
                                CrashlyticsUtil.logException(e)
                            }
                        }
                    }
            }
        }
        is Convoy -> {
            withContext(Dispatchers.IO) {
                // A null response makes the !! throw, which acceptJob reports as an error.
                provider.convoyerService.acceptConvoy(
                    AcceptConvoyRequest(jobId)
                )!!.also {
                    // This sets the status on the convoy inside the response; acceptJob separately
                    // sets it on the jobInterface passed in.
                    it.convoy.jobStatus = JobInterface.Status.ACCEPTED
                    // Refresh convoys list
                    provider.presenter.coroutineScope.launch {
                        try {
                            // refresh convoy list, disable BE cache
                            provider.convoyerService.fetchConvoysInRange(
                                headers = hashMapOf("header_no_cache" to "true")
                            )
                            CrashlyticsUtil.log("Refresh after convoy acceptance success")
                        } catch (e: Exception) {
                            CrashlyticsUtil.logException(e)
                        }
                    }
                }
            }
        }
        else -> throw Exception("Cannot accept job with id=$jobId")
    }
}
