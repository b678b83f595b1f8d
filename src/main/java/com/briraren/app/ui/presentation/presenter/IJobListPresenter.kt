package com.briraren.app.ui.presentation.presenter

import com.briraren.app.ui.presentation.screens.pool.JobAdapterItemPresenter
import com.briraren.presentation.definition.JetpackPresenter

interface IJobListPresenter : JetpackPresenter, JobAdapterItemPresenter {
    /**
     * reset defaults to false, so a plain call reloads without resetting.
     */
    fun reloadJobs(reset: Boolean = false)

    /**
     * The data provider has a new list of jobs: show it.
     */
    fun onJobsUpdated()

    /**
     * A job refers to a location or vehicle the configuration doesn't know yet.
     */
    fun onMissingJobInfo()

    fun onInitRefreshed()

    fun showForceInitDialog()

    fun onError(exception: Throwable?)

    fun onDetach()

    fun onBackPressed()
}
