/*
 * Drives the pool screen's job list and its sliding filter panel through a view binding. The
 * presenter pushes jobs into showJobs. That method either shows an empty-state text or builds a
 * list of jobs grouped by day for an adapter created on first use. showProgress slides the filter
 * panel in or out, and when opening it copies the presenter's current filter values into the
 * checkboxes. locationChips is shared between updateStationFilters, which builds or re-checks one
 * chip per location, and clearMessage, which re-checks the chips from the presenter's filtered
 * locations.
 */
package com.briraren.app.ui.presentation.screens.pool

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.LocationType
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.FragmentPoolBinding
import com.briraren.app.databinding.ItemStationFilterChipBinding
import com.briraren.app.ui.presentation.presenter.PeriodicUpdateViewProxy
import com.briraren.app.ui.view.AppBarOffsetListener
import com.virtuo.preparators.R
import pool.PoolClickListener
import pool.PoolMenuListener
import org.joda.time.DateTimeZone

class PoolViewProxy(val binding: FragmentPoolBinding) : PeriodicUpdateViewProxy<PoolDef.IPresenter>(binding), PoolDef.IView {

    /**
     * Stays null until the first showJobs call, which creates it once and attaches it to the
     * RecyclerView.
     */
    private var adapter: PoolAdapter? = null
    /**
     * Holds one chip per location, keyed by location; updateStationFilters compares these keys
     * with the presenter's full location set to decide between rebuilding the chips and only
     * re-checking them.
     */
    val locationChips = mutableMapOf<LocationType, Chip>()

    /**
     * Views that slide together in showProgress; the first one also decides isEmptyStateVisible.
     */
    private val filterViews = listOf(
        binding.filterBackground, binding.filtersDivider, binding.convoysFilter, binding.filtersTitle, binding.declinedJobsFilter
    )

    override val isEmptyStateVisible: Boolean
        get() {
            // Is true only while the filter background is visible and resting at translationY 0,
            // which means the panel has fully slid in; mid-animation or slid out gives false.
            val view = filterViews.firstOrNull()
            return view != null && view.visibility == View.VISIBLE && view.translationY == 0f
        }

    init {

        binding.matToolbar.setOnMenuItemClickListener(PoolMenuListener(this, 0))

        // Reset and confirm of the filter panel
        binding.resetFilters.setOnClickListener(PoolClickListener(this, 0))
        binding.filterConfirm.setOnClickListener(PoolClickListener(this, 1))

        binding.swipeRefreshLayout.setOnRefreshListener(PoolMenuListener(this, 1))

        binding.swipeRefreshLayout.setColorSchemeResources(R.color.catalinaGreyBlue)

        // Round the card's right corners as the app bar collapses
        binding.appBarLayout.addOnOffsetChangedListener(AppBarOffsetListener { _, verticalOffset ->
            val inverseVerticalOffset = (1 - verticalOffset)
            // With an offset of 0 the factor is 1 and both top corners get the full 20dp radius in
            // pixels; with an offset of 1 the factor is 0 and the corners become square.
            val radius = AndroidUtil.dpToPx(20) * inverseVerticalOffset
            binding.cardContainer.shapeAppearanceModel = ShapeAppearanceModel.Builder()
                .setAllCorners(CornerFamily.ROUNDED, 0f)
                .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                .setTopRightCorner(CornerFamily.ROUNDED, radius)
                .build()
        })
        attachScrollListener()
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        binding.swipeRefreshLayout.isRefreshing = isRefreshing
    }

    override fun showMessage(message: ErrorAndLoadingMessage) {
        // Only SimpleErrorMessage is accepted; any other subtype makes this cast throw.
        val text = (message as ErrorAndLoadingMessage.SimpleErrorMessage).errorText
        binding.snackContainer.showMessage(text, false, true)
    }

    override fun showJobs(jobs: List<JobInterface>) {

        if (adapter == null) {
            adapter = PoolAdapter()
            binding.recyclerView.adapter = adapter
        }

        val showList = jobs.isNotEmpty()
        binding.recyclerView.visibility = if (showList) View.VISIBLE else View.GONE
        // Exactly one of the list and the empty-state text is visible at a time.
        binding.noJobTextView.visibility = if (!showList) View.VISIBLE else View.GONE

        if (!showList) {
            // The text and the station filter visibility below both depend on this result: true
            // picks the plain no-job text and hides the station filters, false picks the filtered
            // no-job text.
            val hasNoJobs = presenter.hasMoreJobs()
            binding.noJobTextView.text = binding.root.context.getString(
                if (hasNoJobs) {
                    R.string.pool_list_no_job_error
                } else {
                    R.string.pool_list_no_job_with_filter_error
                },
            )
            // Clearing the adapter keeps stale rows from coming back when the list is made visible
            // again.
            adapter?.clearItems()
            binding.stationFiltersViewGroup.visibility = if (binding.basicFiltersViewGroup.isVisible && !hasNoJobs) View.VISIBLE else View.GONE
            return
        }

        VLog.error("Update adapter with jobIds=${jobs.map { it.id }}")

        val items = ArrayList<PoolAdapterItem>()
        val displayedHeaders = HashSet<String>()

        // A header is added before the first job of each calendar day in the device time zone. For
        // example, jobs at 09:00 and 15:00 on one day and 10:00 the next day give: header, job,
        // job, header, job. Because seen days are tracked over the whole list, a job whose day
        // already appeared earlier gets no new header even if other days come in between.
        for (job in jobs) {
            val jobBaseTime = job.startDateTime.toDateTime(DateTimeZone.getDefault()).withTimeAtStartOfDay()
            if (!displayedHeaders.contains(jobBaseTime.toString())) {
                displayedHeaders.add(jobBaseTime.toString())
                val sectionHeader = JobSectionHeader.fromDateTime(jobBaseTime)
                val header = PoolHeader(sectionHeader)
                items.add(header)
            }
            items.add(PoolJob(job))
        }

        adapter?.updateItems(items)
    }

    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    fun updateStationFilters(stations: Set<LocationType>) {
        val allLocations = presenter.getFilters().allLocations
        val currentLocations = locationChips.keys
        // Checks that the chip keys and the full location set hold the same elements; only then
        // can the existing chips be reused.
        val areAllLocationSettled = currentLocations.size == allLocations.size &&
                currentLocations.containsAll(allLocations) && allLocations.containsAll(currentLocations)

        if (areAllLocationSettled) {
            locationChips.forEach { (location, chip) ->
                chip.isChecked = stations.contains(location)
            }
        } else {
            // Any change in the location set drops every chip and inflates a fresh one per
            // location, attached straight into the chip group.
            binding.stationChipGroup.removeAllViews()
            locationChips.clear()
            allLocations.forEach { location ->
                val vb: ItemStationFilterChipBinding = ItemStationFilterChipBinding.inflate(
                    LayoutInflater.from(context),
                    binding.stationChipGroup,
                    true
                )
                val chip: Chip = vb.root
                chip.text = when (location) {
                    // The generic address entry gets a translated label, while stations show their
                    // own name.
                    LocationType.Address -> context.getString(R.string.category_other)
                    is LocationType.Station -> location.stationName
                }
                vb.root.isChecked = stations.contains(location)
                locationChips[location] = chip
            }
        }
    }

    override fun showProgress(show: Boolean) {
        // Refreshing is turned on and selection mode off while the panel opens, and the reverse
        // when it closes.
        presenter.setRefreshing(show)
        presenter.setSelectionMode(!show)

        // TODO CHECK FOR A MUCH SIMPLER WAY OF DOING THIS
        var startTranslationY = binding.root.height.toFloat()
        var endTranslationY = 0f
        if (show) {
            // refresh the view from the filters values
            val filters = presenter.getFilters()
            binding.convoysFilter.isChecked = filters.showConvoy
            binding.declinedJobsFilter.isChecked = filters.showDeclined
            binding.missionsFilter.isChecked = filters.showMission
            binding.myJobsFilter.isChecked = filters.showMyJob
            binding.jobTypeFiltersViewGroup.visibility = if (presenter.isFilterApplied()) View.VISIBLE else View.GONE
            // Station chips appear only when the presenter knows at least one location.
            binding.stationFiltersViewGroup.visibility = if (filters.allLocations.isNotEmpty()) View.VISIBLE else View.GONE
        } else {
            // swap the two values
            endTranslationY = startTranslationY
            startTranslationY = 0f
        }

        // The basic filter group is made visible on opening but is never hidden here, so it stays
        // visible after closing.
        if (!binding.basicFiltersViewGroup.isVisible && show) {
            binding.basicFiltersViewGroup.visibility = View.VISIBLE
        }

        val animatorList = ArrayList<Animator>()
        // Only the views in filterViews are animated; the other filter checkboxes set above move
        // only if they sit inside one of these views.
        for (view in filterViews) {
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "translationY", startTranslationY, endTranslationY)
            animatorList.add(animator)
        }
        val animator = AnimatorSet()
        animator.playTogether(animatorList)
        animator.duration = 250
        animator.start()
    }

    override fun onDestroyView() {
        binding.snackContainer.removeAllViews()
    }

    override fun clearMessage() {
        val locationsFilter = presenter.getFilters().filteredLocations
        // A null filter becomes an empty set, so every chip ends up unchecked.
        updateStationFilters(locationsFilter ?: emptySet())
    }

    /**
     * Is inner so it can hand the proxy's context and presenter to the base adapter.
     */
    inner class PoolAdapter : JobItemRecyclerAdapter(context, presenter)

}
