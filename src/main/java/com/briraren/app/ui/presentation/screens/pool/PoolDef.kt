/*
 * Groups the contracts that the pool screen's view, presenter and data provider implement on top
 * of the shared job list interfaces. The view renders jobs, messages, progress and an empty state.
 * The presenter drives refreshing, filtering, selection mode and loading state, and also serves as
 * the row presenter that the adapter calls. The data provider adds the set of location types found
 * in its jobs.
 */
package com.briraren.app.ui.presentation.screens.pool

import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.LocationType
import com.briraren.app.ui.presentation.presenter.IJobListDataProvider
import com.briraren.app.ui.presentation.presenter.IJobListPresenter
import com.briraren.app.ui.presentation.presenter.IJobListViewUpdater
import com.briraren.presentation.definition.Base

object PoolDef {
    interface IView : Base.IView, IJobListViewUpdater {
        companion object {
            const val DEFAULT_STATE = 0
        }

        fun showJobs(jobs: List<JobInterface>)
        fun onDestroyView()
        fun showMessage(message: ErrorAndLoadingMessage)
        val isEmptyStateVisible: Boolean
        fun clearMessage()
        fun showProgress(isVisible: Boolean)
    }

    interface IPresenter : IJobListPresenter, JobAdapterItemPresenter {
        fun getFilters(): PoolPresenter.PoolFilters
        fun refreshJobs()
        fun setSelectionMode(selectEnabled: Boolean)
        fun applyFilters(newFilters: PoolPresenter.PoolFilters)
        fun isFilterApplied(): Boolean
        fun hasMoreJobs(): Boolean
        fun setLoadingState(isLoading: Boolean, isManualRefresh: Boolean)
        fun setRefreshing(isRefreshing: Boolean)
    }

    interface IDataProvider : Base.IDataProvider, IJobListDataProvider {
        val locationTypes: Set<LocationType>
    }
}
