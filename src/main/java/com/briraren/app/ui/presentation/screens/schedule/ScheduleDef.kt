/*
 * Declares the contracts that tie the schedule screen together: the presenter drives the view
 * through IView and reads jobs through IDataProvider, while the view reports user actions back
 * through IPresenter.
 */
package com.briraren.app.ui.presentation.screens.schedule

import com.briraren.app.core.model.JobInterface
import com.briraren.app.ui.presentation.presenter.IJobListDataProvider
import com.briraren.app.ui.presentation.presenter.IJobListPresenter
import com.briraren.app.ui.presentation.presenter.IJobListViewUpdater
import com.briraren.app.ui.presentation.screens.pool.ErrorAndLoadingMessage
import com.briraren.app.ui.presentation.screens.pool.JobAdapterItemPresenter
import com.briraren.presentation.definition.Base

interface ScheduleDef
{
    interface IView: Base.IView, IJobListViewUpdater
    {
        fun showError(message: ErrorAndLoadingMessage)
        fun showJobs(jobs: List<JobInterface>)
        fun onDestroyView()
    }

    interface IPresenter : IJobListPresenter, JobAdapterItemPresenter
    {
        // Called from the view's toolbar menu, while goToPool is called from the empty-list
        // button.
        fun openSearch()
        fun goToPool()
    }

    interface IDataProvider : Base.IDataProvider, IJobListDataProvider
}
