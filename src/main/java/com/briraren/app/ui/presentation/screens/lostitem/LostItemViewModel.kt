/*
 * Holds the current job id and the lost item being edited, next to the job manager.
 */
package com.briraren.app.ui.presentation.screens.lostitem

import androidx.lifecycle.ViewModel
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.FoundItem

class LostItemViewModel(
    val jobManager: JobManager,
) : ViewModel() {
    var jobId = ""
    var lostItem: FoundItem? = null
}
