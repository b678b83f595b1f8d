/*
 * Groups the contracts of the week screen. The presenter drives a view that shows filters, the
 * selected position and messages, while the data provider reuses the shared job list contract.
 */
package com.briraren.app.ui.presentation.screens.week

import com.briraren.app.core.model.JobInterface
import com.briraren.app.ui.presentation.presenter.IJobListDataProvider
import com.briraren.app.ui.presentation.presenter.IJobListPresenter
import com.briraren.app.ui.presentation.presenter.IJobListViewUpdater
import com.briraren.app.ui.presentation.screens.pool.ErrorAndLoadingMessage
import com.briraren.app.ui.presentation.screens.pool.JobAdapterItemPresenter
import com.briraren.presentation.definition.Base

interface WeekDef {
    interface IDataProvider : Base.IDataProvider, IJobListDataProvider

    interface IView : Base.IView, IJobListViewUpdater {
        companion object {
            @JvmField
            val defaultIndex: Int = 0
        }

        fun showSelectedPosition(position: Int)

        fun showFilters(filters: List<JobStationFilter>)

        fun showMessage(message: ErrorAndLoadingMessage)
    }

    interface IPresenter : IJobListPresenter,
        JobAdapterItemPresenter {
        fun getNextActiveJob(): JobInterface?
        fun getSelectedPosition(): Int
        fun getSelectedFilterName(): String
        fun onPositionSelected(position: Int)
        /**
         * Takes one of the JobStationFilter variants, each carrying its own job list.
         */
        fun setFilter(filter: JobStationFilter)

        fun goToNextJob()
        fun openSearch()
    }

}
