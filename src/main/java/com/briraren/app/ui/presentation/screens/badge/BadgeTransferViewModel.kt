/*
 * Keeps the selected job id and the badge value a transfer stored; job is looked up again by that
 * id on each read.
 */
package com.briraren.app.ui.presentation.screens.badge

import androidx.lifecycle.ViewModel
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.JobInterface

class BadgeTransferViewModel(
    val jobManager: JobManager,
) : ViewModel() {
    private var jobId = ""
    val job: JobInterface?
        get() = jobManager.findJob(jobId)

    fun setJobId(jobId: String) {
        if (this.jobId != jobId) {
            this.jobId = jobId
        }
    }

    var badgeValue: String? = null
}
