/*
 * Runs the key-download step for a job: it shows progress 0, takes the stored job or starts one,
 * connects, downloads the key, then shows 100 or reports an error. Failures other than
 * cancellation reach the presenter as DownloadKeyException.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.ReturnJobItem
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun JobDetailDataProvider.downloadKeyStep(jobItem: JobInterface?) {
    if (jobItem == null) return
    var job: JobInterface = jobItem // By copy to modify it
    CrashlyticsUtil.log("Download key step for jobId=${job.interventionRef}")
    try {
        withContext(Dispatchers.Main) { presenter.showStep(0) }

        val jiDAO = jobManager.findJob(job.interventionRef)
        when {
            // A stored job that is already STARTED is reused, so the start blocks do not run a
            // second time.
            jiDAO != null && jiDAO.jobStatus == JobInterface.Status.STARTED -> {
                job = jiDAO
            }
            // When nothing is stored or the stored job is only ACCEPTED, the item's type picks how
            // the job starts. An unlisted type ends the step without showing details, and any
            // other stored status keeps the incoming item.
            jiDAO == null || jiDAO.jobStatus == JobInterface.Status.ACCEPTED -> {
                when (jobItem) {
                    is Convoy -> {
                        withContext(Dispatchers.IO) { StartConvoyBlock(jobItem, this@downloadKeyStep).run() }.let {
                            job = it
                        }
                    }
                    is ReturnJobItem -> {
                        withContext(Dispatchers.IO) { StartInterventionBlock(jobItem, this@downloadKeyStep).run() }.let {
                            job = it
                        }
                    }
                    is InterventionJobItem -> job = jobItem
                    else -> return@downloadKeyStep
                }
            }
            else -> {}
        }

        connectToJob(job)

        downloadKeyForJob(job.key, job.keyProvider).let {
            if (it) {
                VLog.error("Key for job ${job.interventionRef} has been downloaded")
                withContext(Dispatchers.Main) { presenter.showStep(100) }
            } else {
                presenter.onError(
                    Exception(
                        "Key download (job ${job.interventionRef})" +
                            " failed silently." +
                            " keyProvider=${job.keyProvider}, key=${job.key}"
                    )
                )
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of being reported as a download
        // error.
        throw e
    } catch (e: Exception) {
        presenter.onError(DownloadKeyException(e))
    }
    // Reached after success and after a reported error alike, with whichever job had been resolved
    // by then.
    presenter.showJobDetails(job)
}
