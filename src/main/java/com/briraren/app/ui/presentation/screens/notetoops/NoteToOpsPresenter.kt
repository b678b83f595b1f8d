/*
 * When created, the presenter copies the navigation jobId into the shared view model, looks up
 * that job and shows its note. If no job is found, it leaves the screen instead. saveNote writes
 * the note onto the job object, persists it in an IO coroutine, hides the keyboard and goes back.
 * close only hides the keyboard and goes back.
 */
package com.briraren.app.ui.presentation.screens.notetoops

import androidx.lifecycle.viewModelScope
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.ui.presentation.presenter.BasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NoteToOpsPresenter(
    provider: NoteToOpsDef.IDataProvider,
    view: NoteToOpsDef.IView,
    override val viewModel: NoteToOpsViewModel,
    jobId: String,
) : BasePresenter<NoteToOpsDef.IDataProvider, NoteToOpsDef.IView>(provider, view), NoteToOpsDef.IPresenter {

    /**
     * The view model's scope keeps launched work running after the dialog is dismissed.
     */
    override var coroutineScope = viewModel.viewModelScope

    init {
        if (viewModel.jobId != jobId) {
            viewModel.jobId = jobId
        }
        // The cast is needed because showNote is not part of IView. Any other view implementation
        // would throw ClassCastException here.
        viewModel.jobManager.findJob(viewModel.jobId)?.also {
            (view as NoteToOpsViewProxy).showNote(it.noteToOps)
        } ?: activity?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the view proxy remove its global layout listener before the view goes away.
        view.onDestroyView()
    }

    override fun close() {
        AndroidUtil.hideKeyboard(this.activity)
        activity?.onBackPressed()
    }

    override fun saveNote(note: String?) {
        viewModel.also { vm ->
            viewModel.jobManager.findJob(vm.jobId)?.also { jobInfo ->
                jobInfo.noteToOps = note

                // The job object is changed on the calling thread. Only updateJob runs on IO, in
                // viewModelScope, so it keeps running after the back navigation below closes the
                // dialog.
                vm.viewModelScope.launch(Dispatchers.IO) {
                    vm.jobManager.updateJob(jobInfo)
                }
            }
        }
        // Navigation does not wait for updateJob to finish.
        AndroidUtil.hideKeyboard(this.activity)
        activity?.onBackPressed()
    }
}
