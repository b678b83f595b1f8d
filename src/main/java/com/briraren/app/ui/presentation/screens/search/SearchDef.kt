/*
 * Declares the contracts of the search screen. The presenter takes the query through
 * setSearchQuery and asks the data provider for searchableJobs. It then hands the filtered jobs to
 * the view through showJobs, or reports a failure through showMessage.
 */
package com.briraren.app.ui.presentation.screens.search

import android.content.Context
import com.briraren.app.core.model.JobInterface
import com.briraren.app.ui.presentation.presenter.IJobListDataProvider
import com.briraren.app.ui.presentation.presenter.IJobListPresenter
import com.briraren.app.ui.presentation.presenter.IJobListViewUpdater
import com.briraren.app.ui.presentation.screens.pool.ErrorAndLoadingMessage
import com.briraren.app.ui.presentation.screens.pool.JobAdapterItemPresenter
import com.briraren.presentation.definition.Base

interface SearchDef {
    interface IView : Base.IView, IJobListViewUpdater {
        companion object {
            const val NONE = 0
        }

        fun showMessage(message: ErrorAndLoadingMessage)
        fun showJobs(jobs: List<JobInterface>)
        fun onDestroyView()
    }

    interface IPresenter : IJobListPresenter, JobAdapterItemPresenter {
        /**
         * A null query makes the presenter list no jobs. Any other value re-filters the jobs
         * already loaded, without fetching them again.
         */
        fun setSearchQuery(searchQuery: String?)
    }

    interface IDataProvider : Base.IDataProvider, IJobListDataProvider {
        fun searchableJobs(context: Context): List<SearchableJob>
    }
}
