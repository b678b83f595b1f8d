/*
 * Lets job list rows ask a presenter whether a job can be selected and how to label its timing,
 * status and priority, and report a selected job back to it.
 */
package com.briraren.app.ui.presentation.screens.pool

import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.TimingLeftType

interface JobAdapterItemPresenter {
    fun isSelectable(job: JobInterface): Boolean
    fun isSelectionEnabled(): Boolean
    fun formatLabel(label: String?): String
    fun getTimingLeftType(job: JobInterface): TimingLeftType
    fun onJobSelected(jobItem: JobInterface)
    fun getStatusLabel(jobItem: JobInterface): String?
    fun getPriorityLabel(jobItem: JobInterface): String?
}
