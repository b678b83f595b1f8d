/*
 * Drives the search screen: it loads jobs through the data provider, filters them locally against
 * the typed query and opens a job's detail when one is picked. reloadJobs sets the view loading,
 * and onJobsUpdated or onError clears that state. The query is kept in searchQuery, and each
 * change re-runs the filter over the jobs already loaded. The query is logged to analytics when a
 * job is opened, and screenName names the list search was opened from.
 */
package com.briraren.app.ui.presentation.screens.search

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.manager.AsyncAnalyticsRetriever
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.Parking
import com.briraren.app.core.net.findApiException
import com.briraren.app.databinding.FragmentSearchBinding
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.presenter.PeriodicUpdatePresenter
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerActivity
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerDef
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerPresenter
import com.briraren.app.ui.presentation.screens.pool.ErrorAndLoadingMessage
import com.briraren.presentation.definition.Base
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier
import java.util.Locale

/**
 * Search Presenter
 *
 */
@AnalyticsLoggerAnnotation
class SearchPresenter(
    dataProvider : SearchDef.IDataProvider,
    view             : SearchDef.IView,
    coroutineScope   : CoroutineScope,
    override val viewModel : ViewModel? = null
) : PeriodicUpdatePresenter<SearchDef.IDataProvider, SearchDef.IView>(dataProvider, view, coroutineScope),
    SearchDef.IPresenter,
    AsyncAnalyticsRetriever {

    /**
     * Stays null until the view sends a query, and while it is null no jobs are listed.
     */
    private var searchQuery: String? = null

    override fun getStatusBarColorType() = BasePresenter.StatusBarColorType.ManualColoration

    override fun getStatusBarBackground(): Drawable? {
        return ContextCompat.getDrawable(context, R.drawable.ugly_blue_gradient)
    }

    override val screenName: String? get() {
        // the screen currently shown by the home container, if this search lives in it
        val homeContainerPresenter = (activity as? HomeContainerActivity)?.presenter as? HomeContainerPresenter
        // search sits above the list it was opened from
        val currentScreen = homeContainerPresenter?.navController?.previousBackStackEntry?.destination?.id
        return when (currentScreen) {
            HomeContainerPresenter.ScreenName.SCHEDULE.fragmentId ->
                "schedule_view_search"
            HomeContainerPresenter.ScreenName.WEEK.fragmentId ->
                "weekly_view_search"
            else ->
                null
        }
    }

    /**
     * Resolved from the Koin environment scope on first use, which is the first time a job is
     * opened from the results.
     */
    private val analyticsManager : AnalyticsManager by lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }

    /**
     * Lets the view proxy run its own teardown before the base presenter's.
     */
    override fun onDestroyView() {
        (view as SearchDef.IView).onDestroyView()
        super.onDestroyView()
    }

    override fun onViewReady() {
        reloadJobs()
    }

    /**
     * Prefers the message of an API exception found in the error and falls back to the error's own
     * message. When neither exists, only the loading state is cleared.
     */
    override fun onError(e: Throwable?) {
        (view as SearchDef.IView).setLoading(false)
        val ae = e?.findApiException()
        val s: String? = ae?.message ?: e?.message

        if (s != null) {
            (view as SearchDef.IView).showMessage(ErrorAndLoadingMessage.SimpleErrorMessage(s))
        }
    }

    override fun setSearchQuery(searchQuery: String?) {
        this.searchQuery = searchQuery
        onJobsUpdated()
    }

    override fun isSelectionEnabled(): Boolean = false

    /**
     * Logs the query that led to this job before navigating. The intervention reference also
     * serves as the job id passed to the detail screen.
     */
    override fun onJobSelected(job: JobInterface) {
        analyticsManager.logEvent(AnalyticsEvent.SearchOpenJob(searchQuery))
        navigate(SearchFragmentDirections.actionSearchToJobDetailFragment(jobId = job.interventionRef, job = job))
    }

    override fun formatLabel(id: String?): String {
        return (dataProvider as SearchDef.IDataProvider).getVehicleName(id)
    }

    override fun getStatusLabel(job: JobInterface): String? {
        // the location's own name when set, otherwise the name of its parking
        val name = job.jobLocation?.address?.takeIf { !it.isBlank() }
        if (name != null) {
            return name
        }
        val parking: Parking? = (dataProvider as SearchDef.IDataProvider).getParking(job.jobLocation?.locationId)
        return parking?.name
    }

    /**
     * Uses the same lookup as getStatusLabel, applied to the fallback location.
     */
    override fun getPriorityLabel(job: JobInterface): String? {
        // the location's own name when set, otherwise the name of its parking
        val name = job.fallbackLocation?.address?.takeIf { !it.isBlank() }
        if (name != null) {
            return name
        }
        val parking: Parking? = (dataProvider as SearchDef.IDataProvider).getParking(job.fallbackLocation?.locationId)
        return parking?.name
    }

    /**
     * The loading state set here is cleared again in onJobsUpdated or onError.
     */
    override fun reloadJobs(ignoreCache: Boolean) {
        (view as SearchDef.IView).setLoading(true)
        (dataProvider as SearchDef.IDataProvider).retrieveJobs(ignoreCache)
    }

    override fun resolveView(view: View): SearchDef.IView {
        return SearchViewProxy(FragmentSearchBinding.bind(view))
    }

    override fun isPoolScreen(): Boolean = true

    /**
     * Rebuilds the searchable texts from the provider's current jobs on every call, including each
     * query change.
     */
    override fun onJobsUpdated() {
        val jobs = (dataProvider as SearchDef.IDataProvider).searchableJobs(context.applicationContext)

        // the lowercased query that a searchable string must contain
        val matcher = searchQuery?.lowercase(Locale.US)
        // A null query shows an empty list rather than every job.
        if (matcher == null) {
            (view as SearchDef.IView).showJobs(emptyList())
        } else {
            // Keeps each active job that has any text containing the query, so the query "AB-12"
            // becomes "ab-12" and matches a plate stored as "ab-123-cd". An empty query matches
            // every active job, because every string contains the empty string.
            val results = jobs.filter { searchableJob ->
                searchableJob.jobInterface.isActive && searchableJob.searchableStrings.any { s ->
                    s.contains(matcher)
                }
            }.map { searchableJob -> searchableJob.jobInterface }
            (view as SearchDef.IView).showJobs(results)
        }
        (view as SearchDef.IView).setLoading(false)
    }
}
