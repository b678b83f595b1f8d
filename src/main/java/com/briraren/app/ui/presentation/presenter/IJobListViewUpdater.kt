package com.briraren.app.ui.presentation.presenter

/**
 * View callbacks a job list presenter uses for loading state and the periodic timer updates.
 */
interface IJobListViewUpdater {
    fun setLoading(refreshing: Boolean) {}
    fun showLoader() {}
    fun hideLoader() {}
    fun setRefreshing(refreshing: Boolean) = setLoading(refreshing)
    fun startUpdates()
    fun stopUpdates()
    fun setUpdatesEnabled(enabled: Boolean)
}
