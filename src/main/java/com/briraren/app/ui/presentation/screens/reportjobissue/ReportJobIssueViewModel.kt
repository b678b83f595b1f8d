/*
 * Keeps the screen's job id and looks it up in JobManager on every read, so currentJob reflects
 * the manager's current state. setCarAsMissing changes that job in place and saves it
 * asynchronously in viewModelScope.
 */
package com.briraren.app.ui.presentation.screens.reportjobissue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import kotlinx.coroutines.launch

class ReportJobIssueViewModel(
    private val jobManager: JobManager
) : ViewModel() {

    var jobId: String = ""

    /**
     * Null while jobId is still empty or unknown, or when the job is not an InterventionJobItem.
     */
    val currentJob: JobInterface?
        get() = jobManager.findJob(jobId) as? InterventionJobItem

    fun setCarAsMissing() {
        currentJob?.let {
            (it as InterventionJobItem).isCarMissing = true
            viewModelScope.launch {
                jobManager.updateJob(it)
            }
        }
    }
}
