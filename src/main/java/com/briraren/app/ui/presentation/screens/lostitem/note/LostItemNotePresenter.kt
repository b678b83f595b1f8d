/*
 * Drives the note screen. On creation it syncs the shared view model with the navigation
 * arguments, fills the note field, and pops to job detail when the job cannot be found. Saving
 * writes the note into the job's found items, matched by image path, then persists the job on an
 * IO coroutine and closes. Whether a lostItem argument was given decides where closing and
 * retaking lead.
 */
package com.briraren.app.ui.presentation.screens.lostitem.note

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.model.FoundItem
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.lostitem.LostItemViewModel
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AnalyticsLoggerAnnotation(tag = "add_a_lost_item")
class LostItemNotePresenter(
    provider: LostItemNoteDef.IDataProvider,
    view: LostItemNoteDef.IView,
    override val viewModel: LostItemViewModel,
    private val jobId: String,
    private val lostItem: FoundItem?,
) : BasePresenter<LostItemNoteDef.IDataProvider, LostItemNoteDef.IView>(provider, view),
    LostItemNoteDef.IPresenter {

    /**
     * The view model's scope lets launched work outlive this presenter's view.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    override fun handlesBackPress(): Boolean {
        // The pending item is dropped only when one arrived as an argument.
        if (lostItem != null) viewModel.lostItem = null
        return false
    }

    init {
        // A different job invalidates the item kept from the old one; with "A" stored and "B"
        // passed, jobId becomes "B" and lostItem null before any argument item is applied.
        if (viewModel.jobId != jobId) {
            viewModel.jobId = jobId
            viewModel.lostItem = null
        }
        // An argument item replaces whatever the view model held.
        lostItem?.let {
            viewModel.lostItem = it
        }

        // show the current note of the job, or leave when the job is unknown
        viewModel.jobManager.findJob(viewModel.jobId)?.let {
            (view as LostItemNoteViewProxy).setNoteText(viewModel.lostItem?.description)
        } ?: popBackTo(R.id.jobDetailFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view.onDestroyView()
    }

    override fun close() {
        // With an argument item, closing steps back once; otherwise it pops to job detail.
        AndroidUtil.hideKeyboard(activity)
        if (lostItem != null) activity?.onBackPressed()
        else popBackTo(R.id.jobDetailFragment)
    }

    override fun saveNote(note: String?) {
        // if there is an association between the current note and a job, add the note to it
        viewModel.jobManager.findJob(viewModel.jobId)?.let { job ->
            viewModel.lostItem?.let { item ->

                // The job's list is read-only: a copy (a new list for a job without one) is attached
                // before adding.
                val foundItems = job.foundItems.orEmpty().toMutableList().also {
                    job.foundItems = it
                }
                // With items at paths p1 and p2, a pending item at p2 replaces index 1 with a copy
                // carrying the note, while one at p3 is appended.
                foundItems.indexOfFirst { it.imagePath == item.imagePath }.takeIf { it != -1 }
                    ?.let {
                        foundItems[it] = foundItems[it].copy(description = note)
                    } ?: foundItems.add(item.copy(description = note))

                // update a job
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.jobManager.updateJob(job)
                }
                // Clearing it stops a later save from reusing the same item.
                viewModel.lostItem = null
            }
        }
        // This runs whether or not a job and item were found.
        close()
    }

    override fun goToTakePicture() {
        AndroidUtil.hideKeyboard(activity)
        // With an argument item it navigates forward carrying it; otherwise it falls back to a
        // back press.
        lostItem?.let {
            navigate(
                LostItemNoteFragmentDirections.ActionLostItemNoteToLostItemTakePicture(
                    jobId,
                    it
                )
            )
        } ?: activity?.onBackPressed()
    }
}
