package com.briraren.app.ui.presentation.presenter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.view.UserRecyclerScrollListener
import com.briraren.presentation.viewproxy.BaseViewProxy
import org.joda.time.DateTime

/**
 * View proxy useful for job lists. It handles view updates from a timer.
 */
abstract class PeriodicUpdateViewProxy<P : IJobListPresenter>(viewBinding: ViewBinding) :
    BaseViewProxy<P>(viewBinding),
    IJobListViewUpdater {

    abstract val recyclerView: RecyclerView

    override fun startUpdates() {
        poolUpdater.run {
            recyclerView.run {
                // getAndSet lets only a call that finds the flag false schedule the first run; a
                // later call keeps the pending post, so the runnable is not queued twice.
                if (!poolUpdater.scheduled.getAndSet(true)) {
                    removeCallbacks(poolUpdater)
                    VLog.info("PoolUpdater: Starting at time = ${DateTime()}")
                    recyclerView.postDelayed(poolUpdater, PoolUpdater.INTERVAL_MS)
                }
            }
        }
    }

    override fun stopUpdates() {
        poolUpdater.run {
            // Cleared first so a run already executing sees false and does not repost itself.
            scheduled.set(false)
            recyclerView.removeCallbacks(this)
            VLog.info("PoolUpdater: Stopped at time = ${DateTime()}")
        }
    }

    fun attachScrollListener() {
        recyclerView.addOnScrollListener(object : UserRecyclerScrollListener() {
            var isActive = true

            // The first user scroll is reported once (the presenters log it on detach).
            override fun onRefresh() {
                if (isActive) {
                    isActive = false
                    presenter.onDetach()
                }
            }
        })
    }

    override fun setUpdatesEnabled(enabled: Boolean) {
        if (enabled) startUpdates() else stopUpdates()
    }

    // update the list every 3 minutes and will recalculate the timers if there are any
    private val poolUpdater by lazy {
        // Created on first start or stop, so recyclerView must be ready by then.
        PoolUpdater(recyclerView)
    }
}
