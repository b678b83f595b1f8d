/*
 * Drives a day-by-day job list. Reloading asks the data provider for jobs, and when it reports
 * back through onJobsUpdated the presenter keeps the jobs for the day in dayOffset, builds station
 * filters from them, hands these to the view and stops the refresh indicator. Day changes come
 * either from the view picking a position or from jumping to the next pending job; both rewrite
 * dayOffset and rebuild the list. The filter id, the built filters and the day offset are state
 * shared across calls, and the view reads them back through getters. Errors stop the refresh
 * indicator and show a message.
 */
package com.briraren.app.ui.presentation.screens.week

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.navigation.ActionOnlyNavDirections
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.LocationType
import com.briraren.app.core.net.findApiException
import com.briraren.app.databinding.FragmentWeekBinding
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.presenter.PeriodicUpdatePresenter
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerPresenter
import com.briraren.app.ui.presentation.screens.pool.ErrorAndLoadingMessage
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Period
import org.koin.core.qualifier.StringQualifier

/**
 * Tagged weekly_view for analytics; the view, data provider and coroutine scope are handed to the
 * PeriodicUpdatePresenter base.
 */
@AnalyticsLoggerAnnotation(tag = "weekly_view")
class WeekPresenter(
    dataProvider: WeekDef.IDataProvider,
    view: WeekDef.IView,
    scope: CoroutineScope,
    model: ViewModel? = null,
    defaultIndex: Int,
) : PeriodicUpdatePresenter<WeekDef.IDataProvider, WeekDef.IView>(dataProvider, view, scope), WeekDef.IPresenter {

    override val viewModel: ViewModel? = model
    /**
     * Resolved on the first logged event from the Koin scope "environmentScope", which
     * getOrCreateScope creates if it does not exist yet.
     */
    private val analyticsManagerLazy = lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }
    /**
     * Holds a filter id, not a slug; reset to "ALL" on every day change so a station choice from
     * another day is not kept.
     */
    private var selectedFilterSlug: String = "ALL"
    /**
     * Rebuilt by updateDayJobs and reshown unchanged by setFilter, so a filter change needs no new
     * filtering pass.
     */
    private var stationFilters: List<JobStationFilter> = emptyList()

    /**
     * Days counted from today at midnight: 0 is today and 2 is the day after tomorrow.
     */
    var dayOffset: Int = 0


    override fun resolveView(rootView: View) = WeekViewProxy(FragmentWeekBinding.bind(rootView))

    override fun onViewReady() {
        reloadJobs()
    }


    /**
     * The indicator is turned off either by updateDayJobs, once onJobsUpdated fires, or by
     * onError.
     */
    override fun reloadJobs(force: Boolean) {
        (view as WeekDef.IView).setRefreshing(true)
        (dataProvider as WeekDef.IDataProvider).retrieveJobs(force)
    }

    override fun goToNextJob() {

        (view as WeekDef.IView).setRefreshing(true)

        val defaultDay = DateTime().withTimeAtStartOfDay()
        // With no active, uncompleted job, the pool screen is shown instead of a day.
        val job = getNextActiveJob()
            ?: return showHomeScreen(HomeContainerPresenter.ScreenName.POOL)

        // Offset in days between today and the day of the first pending job
        val offset = Days.daysBetween(defaultDay, job.startDateTime.withTimeAtStartOfDay()).days
        // An active job that started in the past gives a negative offset; for example, three days
        // ago gives -3, clamped to 0 so today is shown.
        dayOffset = maxOf(0, offset)

        (view as WeekDef.IView).showSelectedPosition(dayOffset)
        updateDayJobs()
    }

    override fun onJobsUpdated() {
        updateDayJobs()
    }

    override fun getNextActiveJob(): JobInterface? {
        // Sorting by start first makes this the earliest job that is active and not completed, or
        // null when none is.
        return (dataProvider as WeekDef.IDataProvider).jobs.sortedBy { it.startDateTime }.firstOrNull {
            it.isActive && !it.isCompleted
        }
    }

    override fun getSelectedPosition(): Int {
        return dayOffset
    }

    override fun onPositionSelected(position: Int) {
        (view as WeekDef.IView).setRefreshing(true)
        getAnalyticsManager().logEvent(AnalyticsEvent.WeeklySelectDay(position))
        // The offset change and rebuild run in a Main coroutine, so they happen after this method
        // returns, while the analytics event is logged at once.
        coroutineScope.launch(Dispatchers.Main) {
            this@WeekPresenter.dayOffset = position
            this@WeekPresenter.selectedFilterSlug = "ALL"
            updateDayJobs()
        }
    }

    override fun openSearch() {
        getAnalyticsManager().logEvent(AnalyticsEvent.WeeklyOpenSearch)
        navigate(ActionOnlyNavDirections(R.id.action_weekFragment_to_search))
    }

    fun updateDayJobs() {

        // Get today at 0 o clock
        val defaultDay = DateTime().withTimeAtStartOfDay()

        // Selected date should be the selected day at 0 o clock
        val selectedDay = defaultDay.plusDays(this@WeekPresenter.dayOffset).withTimeAtStartOfDay()
        // An active job counts if it starts on the selected day, began earlier and ends after that
        // day's midnight, or, on today only, already ended before today. For example, with
        // selectedDay Wednesday 00:00, an active job from Tuesday 10:00 to Thursday passes through
        // the second test.
        val currentJobs = (dataProvider as WeekDef.IDataProvider).jobs.filter {
            if (it.isActive && (
                        it.startDateTime.withTimeAtStartOfDay() == selectedDay ||
                                (it.startDateTime.isBefore(selectedDay) &&
                                        it.endDateTime.millis > selectedDay.millis
                                        )
                                ||
                        (this@WeekPresenter.dayOffset == 0 && it.endDateTime.isBefore(
                            defaultDay
                        ))
                        )
            )

            { true }
            else if (it.isCompleted) {
                // Jobs that fail the active test but are completed appear on the day they were
                // completed; a null completion date never matches.
                it.jobCompletionDate?.withTimeAtStartOfDay() == selectedDay
            }
            else { false }

        }
        // Order comes from StationJobComparator, and both the "all" entry and the per-location
        // entries inherit it.
        val sortedJobs = currentJobs.toList().sortedWith(StationJobComparator())
        stationFilters = sortedJobs
            .takeIf { it.isNotEmpty() }
            ?.let {
                // The "all" entry exists only when the day has at least one job, so an empty day
                // yields an empty filter list.
                listOf<JobStationFilter>(
                    JobStationFilter.AllLocations(
                        stationName = context.getString(R.string.week_station_all_filter),
                        jobs = it,
                    )
                )
            }
            .orEmpty()
            .toMutableList()
            .apply {
                // A job with several location types is listed under each of them; groupBy keeps
                // keys in first-seen order, so the location entries follow the sorted job order.
                addAll(
                    sortedJobs
                        .flatMap { job ->
                            (dataProvider as WeekDef.IDataProvider).getLocationTypes(job).filterNotNull().map { it to job }
                        }
                        .groupBy(
                            keySelector = { (location, _) -> location },
                            valueTransform = { (_, job) -> job },
                        )
                        .mapNotNull { (location, jobs) ->
                            jobs
                                .takeIf { it.isNotEmpty() }
                                ?.let {
                                    when (location) {
                                        // All address-type jobs merge into one "other" entry. In
                                        // every entry, jobs sharing an interventionRef are
                                        // collapsed to the first one.
                                        LocationType.Address -> JobStationFilter.Address(
                                            stationName = context.getString(R.string.category_other),
                                            jobs = it.distinctBy { job -> job.interventionRef },
                                        )
                                        is LocationType.Station -> JobStationFilter.Station(
                                            stationName = location.stationName,
                                            jobs = it.distinctBy { job -> job.interventionRef },
                                            stationId = location.stationId,
                                            stationSlug = location.stationSlug,
                                        )
                                    }
                                }
                        }
                )
            }

        (view as WeekDef.IView).showFilters(stationFilters)
        (view as WeekDef.IView).setRefreshing(false)
    }

    override fun setFilter(filter: JobStationFilter) {
        // Choosing the already selected filter does nothing, so no repeated analytics event or
        // redraw happens.
        if (selectedFilterSlug == filter.id) {
            return
        }
        getAnalyticsManager().logEvent(AnalyticsEvent.WeeklyFilterStation(filter.slug))
        // Stores the id while analytics logs the slug; getSelectedFilterName returns this id.
        selectedFilterSlug = filter.id
        (view as WeekDef.IView).showFilters(stationFilters)
    }

    override fun getSelectedFilterName(): String {
        return selectedFilterSlug
    }

    override fun onJobSelected(job: JobInterface) {
        getAnalyticsManager().logEvent(AnalyticsEvent.WeeklyOpenJob(job.jobType))
        val interventionRef = job.interventionRef
        navigate(WeekFragmentDirections.actionWeekFragmentToJobDetailFragment(interventionRef, job))
    }

    override fun isPoolScreen(): Boolean = true

    override fun getStatusBarColorType() = BasePresenter.StatusBarColorType.ManualColoration

    override fun getStatusBarBackground() =
        ContextCompat.getDrawable(context, R.drawable.ugly_blue_gradient)

    override fun isSelectionEnabled(): Boolean = false

    override fun onDetach() {
        getAnalyticsManager().logEvent(AnalyticsEvent.WeeklyFirstScroll)
    }
    override fun onError(e: Throwable?) {
        (view as WeekDef.IView).setRefreshing(false)
        // Prefers the message of an API exception found in the throwable, otherwise falls back to
        // the throwable's own message; if neither exists, nothing is shown.
        e?.findApiException()?.message?.let {
            (view as WeekDef.IView).showMessage(ErrorAndLoadingMessage.SimpleErrorMessage(it))
        } ?: e?.message?.let {
            (view as WeekDef.IView).showMessage(ErrorAndLoadingMessage.SimpleErrorMessage(it))
        }
    }

    /**
     * Uses the job location's address when it is not blank; otherwise it uses the name of the
     * parking looked up by that location's id, which may itself be null.
     */
    override fun getStatusLabel(job: JobInterface): String? =
        job.jobLocation
            ?.address
            ?.takeIf { it.isNotBlank() }
            ?: (dataProvider as WeekDef.IDataProvider)
                .getParking(job.jobLocation?.locationId)
                ?.name

    /**
     * Same lookup as getStatusLabel, but based on the job's fallbackLocation.
     */
    override fun getPriorityLabel(job: JobInterface): String? =
        job.fallbackLocation
            ?.address
            ?.takeIf { it.isNotBlank() }
            ?: (dataProvider as WeekDef.IDataProvider)
                .getParking(job.fallbackLocation?.locationId)
                ?.name

    override fun formatLabel(location: String?): String {
        return (dataProvider as WeekDef.IDataProvider).getVehicleName(location)
    }

    private fun getAnalyticsManager() = analyticsManagerLazy.value
}
