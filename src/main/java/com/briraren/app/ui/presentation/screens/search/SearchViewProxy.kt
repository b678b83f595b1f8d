/*
 * Connects the search fragment's views to its presenter and shows the results the presenter sends
 * back. Each edit to the search box is forwarded as a query. The presenter answers through
 * showJobs, which decides visibility from both the current text and the result list. The list
 * adapter is created on the first showJobs call and reused after that. Error messages go into a
 * snack container that is emptied in onDestroyView.
 */
package com.briraren.app.ui.presentation.screens.search

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.FragmentSearchBinding
import com.briraren.app.ui.presentation.presenter.PeriodicUpdateViewProxy
import com.briraren.app.ui.presentation.screens.pool.ErrorAndLoadingMessage
import com.briraren.app.ui.presentation.screens.pool.JobItemRecyclerAdapter
import com.briraren.app.ui.presentation.screens.pool.PoolJob
import com.briraren.app.ui.view.MessageSnackView
import com.virtuo.preparators.R

class SearchViewProxy(private val binding: FragmentSearchBinding) :
    PeriodicUpdateViewProxy<SearchDef.IPresenter>(binding), SearchDef.IView {

    private var recyclerAdapter: JobItemRecyclerAdapter? = null

    init {
        binding.matToolbar.setOnMenuItemClickListener { item ->
            // close goes back to the list search was opened from
            if (item.itemId == R.id.action_close) presenter.activity?.onBackPressed()
            true
        }
        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Fires after every edit, including deleting the whole query, so the presenter
                // always holds the latest text; a null Editable is passed on as null.
                presenter.setSearchQuery(s?.toString())
            }
        })
    }

    override fun showMessage(message: ErrorAndLoadingMessage) {
        // Expects a SimpleErrorMessage; the cast throws ClassCastException for any other subtype.
        binding.snackContainer.showMessage((message as ErrorAndLoadingMessage.SimpleErrorMessage).errorText, false, true)
    }

    override fun setLoading(loading: Boolean) {}

    override fun showJobs(jobs: List<JobInterface>) {
        // The adapter is built once on the first result and attached to the list; later calls only
        // change its items.
        if (recyclerAdapter == null) {
            recyclerAdapter = JobItemRecyclerAdapter(context, presenter)
            binding.recyclerView.adapter = recyclerAdapter
        }
        // only show jobs if user writes something in the text box
        val isEditTextEmpty = binding.searchEditText.text?.isBlank() ?: true
        val noJobs = jobs.isNullOrEmpty()
        // Worked cases: text "ab" with 3 jobs shows the list; text "ab" with 0 jobs shows
        // noJobFound instead; blank text hides both whatever the jobs.
        binding.recyclerView.visibility = if (!isEditTextEmpty && !noJobs) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.noJobFound.visibility = if (!isEditTextEmpty && noJobs) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // update list
        if (noJobs) {
            // Clearing the adapter keeps old results from reappearing when the list is shown
            // again; the early return skips the item update.
            recyclerAdapter?.clearItems()
            return
        }

        VLog.error("Update adapter with jobIds=${jobs.map { job -> job.interventionRef }}")
        // Each job is wrapped in a PoolJob, the item type the adapter renders.
        recyclerAdapter?.updateItems(jobs.map { job ->
            PoolJob(job)
        })
    }

    /**
     * Gives the periodic-update base proxy this screen's list.
     */
    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    override fun onDestroyView() {
        binding.snackContainer.removeAllViews()
    }
}
