/*
 * Binds the schedule layout to the presenter: user actions on the toolbar, swipe refresh and
 * empty-state button go to the presenter, and job lists come back through showJobs as day-grouped
 * adapter items. The adapter is built on the first showJobs call and reused afterwards. Collapsing
 * the app bar flattens the card's top corners.
 */
package com.briraren.app.ui.presentation.screens.schedule

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.FragmentScheduleBinding
import com.briraren.app.ui.presentation.presenter.PeriodicUpdateViewProxy
import com.briraren.app.ui.presentation.screens.pool.ErrorAndLoadingMessage
import com.briraren.app.ui.presentation.screens.pool.JobItemRecyclerAdapter
import com.briraren.app.ui.presentation.screens.pool.JobSectionHeader
import com.briraren.app.ui.presentation.screens.pool.PoolAdapterItem
import com.briraren.app.ui.presentation.screens.pool.PoolHeader
import com.briraren.app.ui.presentation.screens.pool.PoolJob
import com.briraren.app.ui.presentation.screens.schedule.ScheduleDef.IPresenter
import com.briraren.app.ui.presentation.screens.schedule.ScheduleDef.IView
import com.briraren.app.ui.view.AppBarOffsetListener
import com.briraren.app.ui.view.MessageSnackView
import com.virtuo.preparators.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class ScheduleViewProxy(
    val binding: FragmentScheduleBinding
) : PeriodicUpdateViewProxy<IPresenter>(binding), IView
{
    private var adapter: JobItemRecyclerAdapter? = null

    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    init {
        // Any toolbar menu item opens search, because the clicked item is not checked.
        binding.matToolbar.setOnMenuItemClickListener {
            presenter.openSearch()
            true
        }
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.catalinaGreyBlue)
        // A pull-to-refresh asks for a reset reload.
        binding.swipeRefreshLayout.setOnRefreshListener { presenter.reloadJobs(true) }
        binding.noJobButton.setOnClickListener { presenter.goToPool() }
        // Round the card's top corners less as the app bar collapses
        binding.appBarLayout.addOnOffsetChangedListener(
            AppBarOffsetListener { _, percentCollapsed ->
                val maxRadius = AndroidUtil.dpToPx(20)
                // The radius shrinks linearly with collapse: with a 20 dp maximum, 0.25 collapsed
                // gives 15 dp, and fully collapsed gives square corners.
                val radius = maxRadius * (1f - percentCollapsed)
                binding.cardContainer.shapeAppearanceModel = ShapeAppearanceModel.Builder()
                    .setAllCorners(CornerFamily.ROUNDED, 0f)
                    .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                    .setTopRightCorner(CornerFamily.ROUNDED, radius)
                    .build()
            }
        )
        attachScrollListener()
    }

    override fun setRefreshing(refreshing: Boolean)
    {
        binding.swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun showError(message: ErrorAndLoadingMessage)
    {
        // Expects a SimpleErrorMessage; any other message kind fails the cast.
        binding.snackContainer.showMessage((message as ErrorAndLoadingMessage.SimpleErrorMessage).errorText, false, true)
    }




    override fun showJobs(jobs: List<JobInterface>)
    {
        // Created once and kept, so later calls only replace its items.
        if (adapter == null)
        {
            adapter = JobItemRecyclerAdapter(context, presenter)
            binding.recyclerView.adapter = adapter
        }

        val isEmpty = jobs.isEmpty()
        binding.recyclerView.visibility = if (!isEmpty) View.VISIBLE else View.GONE
        binding.noJobTextView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.noJobButton.visibility = if (!isEmpty) View.GONE else View.VISIBLE
        // An empty list shows the empty text and the pool button instead of the list, and clears
        // stale items from the adapter.
        if (isEmpty)
        {
            adapter?.clearItems()
            return
        }

        VLog.error("Update adapter with jobIds=${jobs.map { it.interventionRef }}")

        val listItems = mutableListOf<PoolAdapterItem>()
        val usedDates = mutableSetOf<String>()
        // Midnight at the start of today in the device's default time zone.
        val today = DateTime().toDateTime(DateTimeZone.getDefault()).withTimeAtStartOfDay()

        // Jobs before today are grouped under today's header
        jobs.forEach { job ->
            val jobDate = job.startDateTime.toDateTime(DateTimeZone.getDefault()).withTimeAtStartOfDay().takeIf {
                it.isBefore(today).not()
            } ?: today
            // A header is added only the first time a day's string is seen. Jobs from yesterday,
            // today and tomorrow, in that order, therefore produce a today header over the first
            // two and a tomorrow header over the third. With unsorted input, a job sits under
            // whatever header came before it.
            if (usedDates.contains(jobDate.toString()).not())
            {
                usedDates.add(jobDate.toString())
                listItems.add(PoolHeader(JobSectionHeader.fromDateTime(jobDate)))
            }
            listItems.add(PoolJob(job))
        }
        adapter?.updateItems(listItems)
    }

    override fun onDestroyView()
    {
        // Clears any snack messages still shown, so none outlive the destroyed view.
        binding.snackContainer.removeAllViews()
    }
}
