package com.briraren.app.ui.presentation.presenter

import com.briraren.app.ui.presentation.screens.pool.JobAdapterItemPresenter
import com.briraren.presentation.definition.JetpackPresenter

interface IJobListPresenter : JetpackPresenter, JobAdapterItemPresenter {
    /**
     * reset defaults to false, so a plain call reloads without resetting.
     */
    fun reloadJobs(reset: Boolean = false)

    fun showForceInitDialog()

    fun onError(exception: Throwable?)

    fun onDetach()

    fun onRefresh()

    fun onBackPressed()
}
