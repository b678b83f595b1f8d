package com.briraren.app.ui.presentation.presenter

/**
 * View callbacks a job list presenter uses for loading state.
 */
interface IJobListViewUpdater {
    fun setLoading(refreshing: Boolean)
    fun showLoader()
    fun hideLoader()
}
