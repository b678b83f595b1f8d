/*
 * Drives the week screen: a calendar strip of days, a row of station filter chips, a job list with
 * section headers, and a collapsing app bar with a parallax effect. The presenter pushes state in
 * through showSelectedPosition and showFilters. Calendar taps, chip checks, menu items, swipe
 * refresh and the no-job button send user input back to the presenter. updateParallax turns an app
 * bar offset into view translations and records the collapsed flags. showFilters reads those flags
 * to collapse the bar for an empty station list, and pendingAppBarExpand remembers that collapse
 * so the next non-empty list reopens the bar.
 */
package com.briraren.app.ui.presentation.screens.week

import android.view.LayoutInflater
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.week.BehaviorOffsetAnimator
import app.week.OffsetChangeListener
import app.week.StationFilterListener
import app.week.WeekMenuListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.FragmentWeekBinding
import com.briraren.app.databinding.ItemStationFilterChipBinding
import com.briraren.app.ui.presentation.presenter.PeriodicUpdateViewProxy
import com.briraren.app.ui.presentation.screens.pool.ErrorAndLoadingMessage
import com.briraren.app.ui.presentation.screens.pool.JobItemRecyclerAdapter
import com.briraren.app.ui.presentation.screens.pool.JobSectionHeader
import com.briraren.app.ui.presentation.screens.pool.PoolAdapterItem
import com.briraren.app.ui.presentation.screens.pool.PoolHeader
import com.briraren.app.ui.presentation.screens.pool.PoolJob
import com.briraren.app.ui.util.VirtuoEmphasizeText
import com.virtuo.preparators.R
import org.joda.time.DateTime
import kotlin.math.min

/** ViewProxy for the week screen */
class WeekViewProxy(val viewBinding: FragmentWeekBinding) :
    PeriodicUpdateViewProxy<WeekDef.IPresenter>(viewBinding), WeekDef.IView {
    /**
     * Set by updateParallax once the bar is at least 48% (half) or 86% (fully) scrolled, and read
     * by showFilters so it does not collapse a bar that is already collapsed.
     */
    private var isHalfCollapsed = false
    private var isFullyCollapsed = false
    /**
     * True only after showFilters collapsed the bar for an empty station list; the next non-empty
     * list clears it and scrolls the bar back to offset 0.
     */
    private var pendingAppBarExpand = false

    /**
     * Created on the first non-empty showFilters call and then reused, so later calls only replace
     * its items.
     */
    private var jobAdapter : JobItemRecyclerAdapter? = null

    /**
     * Chips keyed by station id. Keeping this map in step with the chip group lets showFilters
     * reuse chips when the set of station ids has not changed.
     */
    private val stationChips: MutableMap<String, Chip> = mutableMapOf()

    override val recyclerView: RecyclerView
        get() = viewBinding.jobRecycler

    init {
        viewBinding.matToolbar.setOnMenuItemClickListener(WeekMenuListener(this, 0))
        viewBinding.appBarLayout.addOnOffsetChangedListener(OffsetChangeListener(this))
        // Empties the chip group at start so it matches the empty stationChips map.
        viewBinding.stationChips.removeAllViews()
        viewBinding.swipeRefreshLayout.setColorSchemeResources(R.color.catalinaGreyBlue)
        viewBinding.swipeRefreshLayout.setOnRefreshListener(WeekMenuListener(this, 1))
        viewBinding.calendarLineView.apply {
            onCalendarClickListener = { position -> presenter.onPositionSelected(position) }
        }

        viewBinding.noJobButton.setOnClickListener { presenter.goToNextJob() }

        attachScrollListener()
    }

    /**
     * Clamps the requested day into the calendar's range before selecting it; for example, with 7
     * day views, -1 becomes 0 and 9 becomes 6.
     */
    override fun showSelectedPosition(position: Int) {
        viewBinding.calendarLineView.apply {
            val safePosition = when {
                position < 0 -> 0
                position >= dayViews.size -> dayViews.size - 1
                else -> position
            }
            selectPosition(safePosition, false)
        }
    }

    override fun showFilters(stationItemList: List<JobStationFilter>) {
        val isStationListEmpty = stationItemList.isEmpty()

        // Install the custom appbar behaviour, which depends on whether the station chips are shown.
        (viewBinding.appBarLayout.layoutParams as? CoordinatorLayout.LayoutParams)?.let { layoutParams ->
            if (layoutParams.behavior !is WeekAppBarBehaviour) {
                // The behaviour is installed only once. Its lambda reads the chip row's visibility
                // each time it is called, so the visibility set just below still reaches it.
                layoutParams.behavior = WeekAppBarBehaviour{
                    viewBinding.stationChipsScrollView.visibility == View.VISIBLE
                }
                viewBinding.appBarLayout.layoutParams = layoutParams
            }
        }

        // An empty station list swaps the chips and the job list for the no-job message and
        // button; a non-empty list does the reverse.
        viewBinding.stationChipsScrollView.visibility = if (isStationListEmpty) View.GONE else View.VISIBLE
        viewBinding.noJobForTheDay.visibility = if (isStationListEmpty) View.VISIBLE else View.GONE
        viewBinding.noJobButton.visibility = if (isStationListEmpty) View.VISIBLE else View.GONE
        viewBinding.jobRecycler.visibility = if (isStationListEmpty) View.GONE else View.VISIBLE

        if (isStationListEmpty) {
            // Collapses the bar only when it is neither half nor fully collapsed. The call is
            // posted, so it runs on a later pass of the UI thread, after the visibility changes
            // above.
            if (!isFullyCollapsed && !isHalfCollapsed) {
                VLog.info("Update appbar collapsed status")
                pendingAppBarExpand = true
                viewBinding.swipeRefreshLayout.post { setAppBarOffset(-appBarScrollRange) }
            }

            VLog.error( "Station list is empty!")

            // With no next active job, the button points to the pool. Otherwise the title names
            // the selected day as today plus the selected position in days, formatted dd.MM; for
            // example, position 2 on 10.03 gives 12.03.
            if (presenter.getNextActiveJob() == null) {
                viewBinding.noJobButton.text = viewBinding.root.context.getString(R.string.station_list_go_to_pool_cta)
                viewBinding.noJobForTheDay.text = viewBinding.root.context.getString(R.string.station_list_no_job_title)
            } else {
                viewBinding.noJobButton.text = viewBinding.root.context.getString(R.string.station_list_no_job_for_the_day_cta)
                val emphasizeText = VirtuoEmphasizeText.from(viewBinding.noJobForTheDay.context)
                emphasizeText.text = emphasizeText.context.getString(
                    R.string.station_list_no_job_current_day,
                    DateTime().plusDays(presenter.getSelectedPosition()).toString("dd.MM") ?: ""
                )
                emphasizeText.primaryColor = ContextCompat.getColor(emphasizeText.context, R.color.catalinaBlackTwo)
                emphasizeText.secondaryColor = ContextCompat.getColor(emphasizeText.context, R.color.catalinaGreyBlue)
                emphasizeText.applyTo(viewBinding.noJobForTheDay)
            }

            // Dropping the chips, the map and the adapter items means a later non-empty list
            // always rebuilds the chips from scratch.
            viewBinding.stationChips.removeAllViews()
            stationChips.clear()
            jobAdapter?.clearItems()
            return // return before populating the list
        }

        // Ensure appbar is expanded when stations become non-empty.
        if (pendingAppBarExpand) {
            pendingAppBarExpand = false
            setAppBarOffset(0)
        }

        // Scroll recycler to top before building new data.
        viewBinding.jobRecycler.scrollToPosition(0)

        VLog.error("Update adapter with stations=${stationItemList.map { station -> station.name }}")

        // Update station chips
        val newStationIds = stationItemList.map { station -> station.id }

        // If new chips differ, clear and re-create them
        if ((newStationIds.containsAll(stationChips.keys) && (stationChips.keys.containsAll(newStationIds)))) {
            for ((stationId, chip) in stationChips) {
                chip.isChecked = stationId == presenter.getSelectedFilterName()
            }
        } else {
            stationChips.clear()
            viewBinding.stationChips.removeAllViews()

            val inflater = LayoutInflater.from(context)
            for (station in stationItemList) {
                // Passing true attaches each inflated chip to the chip group directly.
                val chipLink = ItemStationFilterChipBinding.inflate(inflater, viewBinding.stationChips, true)
                chipLink.root.apply {
                    isChecked = (presenter.getSelectedFilterName() == station.id)
                    text = station.name
                    tag = station.id
                    setOnCheckedChangeListener(StationFilterListener(this@WeekViewProxy, station))
                }

                stationChips[station.id] = chipLink.root
            }
        }

        // Load new jobs
        val jobList = stationItemList.firstOrNull {
            it.id == presenter.getSelectedFilterName()
        }?.jobs ?: emptyList()

        if (jobAdapter == null) {
            viewBinding.jobRecycler.apply {
                val newAdapter = JobItemRecyclerAdapter(viewBinding.root.context, presenter)
                adapter = newAdapter
                jobAdapter = newAdapter
            }
        }


        VLog.error("Update adapter with jobIds=${jobList.map { job -> job.interventionRef }}")

        val list = mutableListOf<PoolAdapterItem>()
        // These indexes refer to jobList before any header is inserted. The headers are added from
        // the completed one back to the started one, so each insertion lands before the indexes
        // still to be used. For example, jobs [started, pending, completed] give indexes 0, 1 and
        // 2, and the result is [in-progress header, started, to-do header, pending, completed
        // header, completed].
        val idxCompleted = jobList.indexOfFirst { job -> job.isCompleted }
        val idxStarted = jobList.indexOfFirst { job -> job.jobStatus == JobInterface.Status.STARTED }
        val idxTodo = jobList.indexOfFirst { job -> job.jobStatus == JobInterface.Status.PENDING || job.jobStatus == JobInterface.Status.ACCEPTED }

        list.addAll(jobList.map { job -> PoolJob(job) })

        if (idxCompleted != -1) {
            list.add(idxCompleted, PoolHeader(JobSectionHeader(viewBinding.root.resources.getString(R.string.station_list_header_completed_job))))
        }

        if (idxTodo != -1) {
            list.add(idxTodo, PoolHeader(JobSectionHeader(viewBinding.root.resources.getString(R.string.jobs_list_header_to_do))))
        }

        if (idxStarted != -1) {
            list.add(idxStarted, PoolHeader(JobSectionHeader(viewBinding.root.resources.getString(R.string.jobs_list_header_in_progress))))
        }

        jobAdapter?.updateItems(list)
    }

    override fun setRefreshing(refreshing: Boolean) {
        viewBinding.swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun showMessage(message: ErrorAndLoadingMessage) {
        // Only SimpleErrorMessage is expected here; its text is shown in the snack container.
        viewBinding.snackContainer.showMessage((message as ErrorAndLoadingMessage.SimpleErrorMessage).errorText, false, true)
    }

    /**
     * For example, with a scroll range of 200 and a verticalOffset of -100, offset is 100 and
     * factor is 0.5. The cap is 96, so the toolbar and the chips move 96. The bar counts as half
     * collapsed but not fully. The calendar moves 100 - 0.02 * 200 = 96, and the corner radius is
     * half of 20dp.
     */
    fun updateParallax(verticalOffset: Int) {
        // Parallax effect for child (works for collapse/expand)
        val offset = -verticalOffset.toFloat()
        val factor = offset / appBarScrollRange
        // Limit the parallax effect starting at 48% scrolled
        val fraction60Percent = 0.48f
        val maxVerticalOffset = appBarScrollRange * fraction60Percent // Maximal vertical offset for the calendar
        viewBinding.matToolbar.translationY = min(offset, maxVerticalOffset)
        viewBinding.stationChipsScrollView.translationY = min(offset, maxVerticalOffset)

        // Default value for the calendar
        var calendarTranslationY = offset
        // These thresholds also decide whether showFilters collapses the bar for an empty station
        // list.
        isHalfCollapsed = (factor >= fraction60Percent)
        isFullyCollapsed = (factor >= 0.86f)
        if (!(factor < fraction60Percent)) {
            // To limit the parallax effect when the app bar is fully collapsed / expanded
            calendarTranslationY = if (factor > 0.86f) {
                min(
                    offset - (factor - fraction60Percent) * appBarScrollRange,
                    maxVerticalOffset
                )
            } else {
                offset - (factor - fraction60Percent) * appBarScrollRange
            }
        }

        viewBinding.calendarLineView.translationY = calendarTranslationY
        // Top corners shrink linearly from 20dp at factor 0 (expanded) to 0 at factor 1
        // (collapsed).
        val cornerRadius = (1 - factor) * AndroidUtil.dpToPx(20)
        viewBinding.cardContainer.shapeAppearanceModel = ShapeAppearanceModel.Builder()
            .setAllCorners(CornerFamily.ROUNDED, 0f)
            .setTopLeftCorner(CornerFamily.ROUNDED, cornerRadius)
            .setTopRightCorner(CornerFamily.ROUNDED, cornerRadius)
            .build()
    }

    /**
     * Total distance the app bar can scroll. Offset 0 is fully expanded and minus this value is
     * fully collapsed.
     */
    val appBarScrollRange : Int
        get() = viewBinding.appBarLayout.totalScrollRange

    /**
     * Posts an animation to the target offset on the app bar's behaviour; nothing happens if the
     * behaviour is not an AppBarLayout.Behavior.
     */
    fun setAppBarOffset(offset : Int) {
        (viewBinding.appBarLayout.layoutParams as? CoordinatorLayout.LayoutParams)?.let { layoutParams ->
            val behavior = layoutParams.behavior as? AppBarLayout.Behavior
            if (behavior != null) {
                viewBinding.appBarLayout.post(BehaviorOffsetAnimator(behavior, offset, this))
            }
        }
    }
}
