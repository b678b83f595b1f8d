/*
 * Holds the job manager and the current job id for checklist presenters.
 */
package com.briraren.app.ui.presentation.screens.checklist

import androidx.lifecycle.ViewModel
import com.briraren.app.core.manager.JobManager

class ChecklistViewModel(val jobManager: JobManager) : ViewModel() {
	var jobId = ""
}
