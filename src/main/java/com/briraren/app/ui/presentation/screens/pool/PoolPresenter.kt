/*
 * Drives the pool screen. It keeps a PoolFilters value, reconciles it with the location types the
 * data provider currently knows, and shows only the jobs that pass it. Loading starts in
 * reloadJobs, which turns on the refresh indicator and asks the provider to retrieve jobs.
 * onJobsUpdated then reapplies the filters and clears the indicator, while onError clears it and
 * shows any message it can find. The filters field is the shared state: the public applyFilters
 * replaces it and reruns the private pass, which may call back into it until the stored locations
 * settle.
 */
package com.briraren.app.ui.presentation.screens.pool

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.manager.AsyncAnalyticsRetriever
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.LocationType
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.Mission
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.FragmentPoolBinding
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.presenter.PeriodicUpdatePresenter
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerActivity
import com.briraren.presentation.definition.Base
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier

@AnalyticsLoggerAnnotation
class PoolPresenter(
    dataProvider: PoolDef.IDataProvider,
    view: PoolDef.IView,
    scope: CoroutineScope
) : PeriodicUpdatePresenter<PoolDef.IDataProvider, PoolDef.IView>(dataProvider, view, scope), PoolDef.IPresenter,
    AsyncAnalyticsRetriever {

    /**
     * The defaults show pending missions and convoys. filteredLocations stays null until the first
     * filter pass fills it from the provider's location types.
     */
    data class PoolFilters(
        val showMyJob: Boolean = false,
        val showDeclined: Boolean = false,
        val showMission: Boolean = true,
        val showConvoy: Boolean = true,
        val filteredLocations: Set<LocationType>? = null,
        val allLocations: Set<LocationType> = emptySet()
    )

    override val viewModel: ViewModel? = null
    override fun resolveView(v: View): PoolDef.IView = PoolViewProxy(FragmentPoolBinding.bind(v))
    /**
     * The analytics screen name follows whether the empty state is visible.
     */
    override val screenName get() = if (view.isEmptyStateVisible) "pool_view_filters" else "pool_view"
    override fun isSelectionEnabled() = true
    override fun getStatusBarColorType() = BasePresenter.StatusBarColorType.ManualColoration
    override fun getStatusBarBackground(): Drawable? = ContextCompat.getDrawable(context, R.drawable.ugly_blue_gradient)

    override fun handlesBackPress(): Boolean {
        // The press is consumed only while the empty state is visible: the bottom bar comes back
        // and progress is hidden. Otherwise it returns false, so the press is not handled here.
        return if (view.isEmptyStateVisible) {
            (activity as? HomeContainerActivity)?.apply {
                setBottomBarVisible(true)
            }
            view.showProgress(false)
            true
        } else {
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Jobs are reloaded on resume only when some are already held, so this never performs the
        // first load.
        if ((dataProvider as PoolDef.IDataProvider).jobs.isNotEmpty()) {
            reloadJobs()
        }
    }

    override fun refreshJobs() {
        analyticsManager.logEvent(AnalyticsEvent.FilterReset)
    }

    override fun onViewReady() {
        applyFilters()
    }

    private var filters: PoolFilters = PoolFilters()

    private fun getLocationTypes(): Set<LocationType> = (dataProvider as PoolDef.IDataProvider).locationTypes

    // Resolved from the "environmentScope" scope rather than the root Koin scope
    private val analyticsManager: AnalyticsManager by lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }

    override fun getFilters(): PoolFilters = filters

    override fun applyFilters(filters: PoolFilters) {
        // Data-class equality makes applying identical filters a no-op, so the job list is not
        // rebuilt.
        if (this.filters == filters) return
        this.filters = filters
        applyFilters()
    }

    override fun onDetach() {
        analyticsManager.logEvent(AnalyticsEvent.PoolFirstScroll)
    }

    private fun applyFilters() {
        val filters = this.filters.copy()

        val allLocationTypes = getLocationTypes()
        // A null selection means every known location type.
        var filteredLocationTypes = filters.filteredLocations ?: allLocationTypes

        // Known locations changed: store them first, filtering happens on the next pass
        if (
            allLocationTypes.isNotEmpty()
            && (filters.allLocations.isEmpty() || filters.allLocations != allLocationTypes)
        ) {
            VLog.error("Updating filters with new locations")
            // This keeps a full selection full. Stored all {A,B} and filtered {A,B}, with the
            // provider now at {A,B,C}, gives both as {A,B,C}. Filtered {A} stays {A}, and all
            // becomes {A,B,C}.
            val newFilters = if (filters.allLocations == filters.filteredLocations) {
                filters.copy(
                    allLocations = allLocationTypes,
                    filteredLocations = allLocationTypes
                )
            } else {
                filters.copy(
                    filteredLocations = filteredLocationTypes,
                    allLocations = allLocationTypes
                )
            }
            // newFilters always differ from the stored filters here because allLocations changed.
            // The public method therefore stores them and reruns this pass, which then skips this
            // branch.
            applyFilters(newFilters)
            return
        }

        // This is reached mainly while the provider has no location types. filteredLocations
        // becomes that set, possibly empty, and an empty set makes every job fail the location
        // check.
        if (filters.filteredLocations == null) {
            VLog.error("Updating filters with new filtered locations")
            applyFilters(filters.copy(filteredLocations = filteredLocationTypes))
            return
        }

        view.clearMessage()
        val provider = dataProvider as PoolDef.IDataProvider
        val jobs = provider.jobs
            .filter { job ->
                val declined = job.jobStatus == JobInterface.Status.DECLINED
                val pending = job.jobStatus == JobInterface.Status.PENDING
                val active = job.isActive
                // A match on either the job location or the fallback location is enough.
                val correctLocation = filteredLocationTypes.contains(provider.toLocationType(job.jobLocation)) ||
                    filteredLocationTypes.contains(provider.toLocationType(job.fallbackLocation))

                // Completed jobs are always hidden. A pending Mission shows whenever showMission
                // is set, an active one also needs showMyJob, and a declined one needs
                // showDeclined.
                correctLocation && !job.isCompleted && when (job) {
                    is Convoy -> filters.showConvoy && (pending || active && filters.showMyJob || declined && filters.showDeclined)
                    is Mission -> filters.showMission && (pending || active && filters.showMyJob || declined && filters.showDeclined)
                    else -> (job.fallbackLocation != null && job.jobLocation != null && filters.showConvoy) || (job.sortOrder > 0 && filters.showMission)
                }
            }
        view.showJobs(jobs)
    }

    /**
     * This only handles analytics. The visible refresh indicator is driven through
     * view.setRefreshing.
     */
    override fun setRefreshing(refreshing: Boolean) {
        if (refreshing) {
            analyticsManager.logEvent(AnalyticsEvent.PoolOpenFilter)
            analyticsManager.setScreenName("pool_view_filters")
        } else {
            analyticsManager.setScreenName("pool_view")
        }
    }

    override fun setSelectionMode(selection: Boolean) {
        (activity as? HomeContainerActivity)?.setBottomBarVisible(selection)
    }

    override fun onJobSelected(job: JobInterface) {
        analyticsManager.logEvent(AnalyticsEvent.PoolOpenJob(job.jobType))
        // Navigation to the job detail carries the intervention reference together with the job
        // itself.
        val action = PoolFragmentDirections.actionPoolFragmentToJobDetailFragment(job.interventionRef, job)
        navigate(action)
    }

    // True when the jobs span more than one kind (convoy, mission, other)
    override fun isFilterApplied(): Boolean {
        // An empty job list gives an empty map and so false.
        return (dataProvider as PoolDef.IDataProvider).jobs.fold(mutableMapOf<String, Boolean>()) { acc, job ->
            when (job) {
                is Convoy -> acc["convoy"] = true
                is Mission -> acc["mission"] = true
                else -> acc["job"] = true
            }
            acc
        }
            .filter { it.value }
            .count() > 1
    }

    override fun onJobsUpdated() {
        applyFilters()
        view.setRefreshing(false)
    }

    override fun setLoadingState(state: Boolean, isFilterApplied: Boolean) {
        analyticsManager.logEvent(AnalyticsEvent.FilterSelect(state, isFilterApplied))
    }

    override fun hasMoreJobs(): Boolean {
        // This is true when the flags are still the defaults and every known location is selected,
        // or when no jobs are held at all.
        return PoolFilters(
            filteredLocations = getLocationTypes(),
            allLocations = getLocationTypes()
        ) == filters || (dataProvider as PoolDef.IDataProvider).jobs.isEmpty()
    }

    override fun formatLabel(label: String?): String {
        return (dataProvider as PoolDef.IDataProvider).getVehicleName(label)
    }

    override fun getStatusLabel(job: JobInterface): String? {
        val location = job.fallbackLocation
        // The fallback location's non-blank address wins. Otherwise the parking found by its
        // location id supplies the name, and null results when neither exists.
        return location?.address?.takeIf { it.isNotBlank() }
            ?: (dataProvider as PoolDef.IDataProvider).getParking(location?.locationId)?.name
    }

    override fun getPriorityLabel(job: JobInterface): String? {
        // The same rule as getStatusLabel, applied to the job location.
        val location = job.jobLocation
        return location?.address?.takeIf { it.isNotBlank() }
            ?: (dataProvider as PoolDef.IDataProvider).getParking(location?.locationId)?.name
    }

    override fun onError(throwable: Throwable?) {
        // The API exception's message is preferred over the throwable's own message.
        val errMessage = throwable?.findApiException()?.message ?: throwable?.message
        view.setRefreshing(false)
        // With no message at all nothing is shown, but the refresh indicator has already been
        // cleared.
        errMessage?.let {
            view.showMessage(
                ErrorAndLoadingMessage.SimpleErrorMessage(
                    errorText = it
                )
            )
        }
    }

    override fun reloadJobs(force: Boolean) {
        // The indicator turned on here is cleared by onJobsUpdated or onError once the provider
        // answers.
        view.setRefreshing(true)
        (dataProvider as PoolDef.IDataProvider).retrieveJobs(force)
    }
}
