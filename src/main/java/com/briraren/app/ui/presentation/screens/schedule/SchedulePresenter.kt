/*
 * Runs the schedule screen: it asks the data provider for jobs, shows only the active or completed
 * ones, formats their location labels and routes taps to job detail, search or the pool.
 * reloadJobs turns the refresh spinner on and starts retrieval, and onJobsUpdated or onError later
 * turns it off, so each reload is expected to end in one of those two. Analytics events are logged
 * for opening a job, opening search and onDetach.
 */
package com.briraren.app.ui.presentation.screens.schedule

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.navigation.ActionOnlyNavDirections
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.net.findApiException
import com.briraren.app.databinding.FragmentScheduleBinding
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.presenter.PeriodicUpdatePresenter
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerPresenter
import com.briraren.app.ui.presentation.screens.pool.ErrorAndLoadingMessage
import com.briraren.app.ui.presentation.screens.schedule.ScheduleDef.IDataProvider
import com.briraren.app.ui.presentation.screens.schedule.ScheduleDef.IView
import com.briraren.presentation.definition.Base
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier

/**
 * Presenter handling Job list : display the active and completed jobs
 */
@AnalyticsLoggerAnnotation(tag = "schedule_view")
class SchedulePresenter(
    dataProvider: IDataProvider, view: IView, coroutineScope: CoroutineScope,
    override val viewModel: ViewModel? = null
) : PeriodicUpdatePresenter<IDataProvider, IView>(dataProvider, view, coroutineScope), ScheduleDef.IPresenter
{
    // Resolved lazily from the Koin scope named "environmentScope", which is created on first use
    // if it does not exist yet.
    val analyticsManager: AnalyticsManager by lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }

    override fun formatLabel(vehicule: String?) = (dataProvider as IDataProvider).getVehicleName(vehicule)
    override fun isPoolScreen() = true

    // Uses the fallback location's address unless it is null or blank, and otherwise uses the name
    // of the parking looked up by the fallback location id. An address of " " therefore yields the
    // parking name, and the result is null when neither is found.
    override fun getPriorityLabel(job: JobInterface): String?
    {
        var prioLabel = job.fallbackLocation?.address?.takeIf { it.isNotBlank() }
        if (prioLabel == null)
        {
            val parkingName = job.fallbackLocation?.locationId
            val parking = (dataProvider as IDataProvider).getParking(parkingName)
            prioLabel = parking?.name


        }
        return prioLabel
    }

    // Follows the same rule as getPriorityLabel, but applies it to the job's own location rather
    // than its fallback location.
    override fun getStatusLabel(job: JobInterface): String?
    {
        var status = job.jobLocation?.address?.takeIf { it.isNotBlank() }
        if (status == null)
        {
            val parkingName = job.jobLocation?.locationId
            val parking = (dataProvider as IDataProvider).getParking(parkingName)
            status = parking?.name

        }
        return status
    }

    override fun onJobsUpdated() {
        // Jobs that are neither active nor completed are dropped before display.
        val jobs = (dataProvider as IDataProvider).jobs.filter { it.isActive || it.isCompleted }
        (view as IView).run {
            showJobs(jobs)
            setRefreshing(false)
        }
    }

    override fun onDestroyView()
    {
        (view as IView).onDestroyView()
        super.onDestroyView()
    }

    override fun reloadJobs(reset: Boolean)
    {
        (view as IView).setRefreshing(true)
        (dataProvider as IDataProvider).retrieveJobs(reset)
    }

    override fun getStatusBarColorType() = BasePresenter.StatusBarColorType.ManualColoration

    override fun getStatusBarBackground(): Drawable?
    {

        return ContextCompat.getDrawable(context, R.drawable.ugly_blue_gradient)
    }

    // Prefers the message of an API exception found in the throwable over the throwable's own
    // message. When both are null, only the spinner is stopped and nothing is shown.
    override fun onError(it: Throwable?)
    {
        (view as IView).setRefreshing(false)
        val apiException = it?.findApiException()
        val message = apiException?.message ?: it?.message
        if (message != null)
        {
            (view as IView)?.showError(ErrorAndLoadingMessage.SimpleErrorMessage(message))
        }
    }

    override fun onJobSelected(job: JobInterface)
    {
        analyticsManager.logEvent(AnalyticsEvent.ScheduleOpenJob(job.jobType))
        // The intervention reference serves as the detail screen's job id, and the job itself is
        // passed along as well.
        val jobId = job.interventionRef
        navigate(ScheduleFragmentDirections.ActionScheduleFragmentToJobDetailFragment(jobId, job))
    }

    override fun goToPool() { showHomeScreen(HomeContainerPresenter.ScreenName.POOL) }

    override fun openSearch()
    {
        analyticsManager.logEvent(AnalyticsEvent.ScheduleOpenSearch)
        navigate(ActionOnlyNavDirections(R.id.action_scheduleFragment_to_search))
    }

    override fun onDetach()
    {
        analyticsManager.logEvent(AnalyticsEvent.ScheduleFirstScroll)
    }

    override fun resolveView(view: View): IView = ScheduleViewProxy(FragmentScheduleBinding.bind(view))

    fun isSearchScreen() = false
}
