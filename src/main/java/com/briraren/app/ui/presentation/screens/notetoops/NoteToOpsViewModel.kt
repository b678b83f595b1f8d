/*
 * Holds the job manager and the current job id for the note screen.
 */
package com.briraren.app.ui.presentation.screens.notetoops

import androidx.lifecycle.ViewModel
import com.briraren.app.core.manager.JobManager

class NoteToOpsViewModel(val jobManager: JobManager) : ViewModel() {

    /**
     * Stays empty until the presenter's init copies in the navigation argument.
     */
    var jobId: String = ""
}
