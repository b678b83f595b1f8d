/*
 * Drives the report-a-problem screen. On creation it sets the job id on the view model and either
 * shows the issue choices or leaves the screen when no matching job is found. A tapped choice
 * comes in through onIssueChosen, which may ask for a yes/no confirmation before handleChoice runs
 * the matching action: marking the car missing, opening the damage flow, cancelling the job
 * through the data provider, or opening the support messenger. A cancellation finishes later
 * through onJobCancelled or onError, and each of these clears the loading state that was set
 * before the request.
 */
package com.briraren.app.ui.presentation.screens.reportjobissue

import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.model.ReportIssueChoice
import com.briraren.app.core.net.findApiException
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerActivity
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerPresenter
import com.virtuo.preparators.R
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier

@AnalyticsLoggerAnnotation(tag = "report_a_problem")
class ReportJobIssuePresenter(
    provider: ReportJobIssueDef.IDataProvider,
    view: ReportJobIssueDef.IView,
    override val viewModel: ReportJobIssueViewModel,
    jobId: String
) : BasePresenter<ReportJobIssueDef.IDataProvider, ReportJobIssueDef.IView>(provider, view), ReportJobIssueDef.IPresenter {

    // resolved from the environment scope
    private val analytics: AnalyticsManager by lazy {
        // Lazy, so the Koin scope lookup happens on first use, which is only in the cancel branch,
        // and not at construction; getOrCreateScope reuses an existing scope with that id.
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }
    /**
     * Coroutines launched here are tied to the view model's lifetime, so they are cancelled when
     * the view model is cleared, not when this presenter goes away.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    init {
        // check if we had loaded another job first
        if (viewModel.jobId != jobId) {
            viewModel.jobId = jobId
        }

        // currentJob is non-null only when the job manager finds the id and the job is an
        // InterventionJobItem; CALL_SUPPORT is never offered here, even though handleChoice
        // handles it.
        val choices = if (viewModel.currentJob != null) {
            listOf(
                ReportIssueChoice.MISSING_CAR,
                ReportIssueChoice.CAR_TOO_DAMAGED,
                ReportIssueChoice.CANCEL_JOB
            )
        } else {
            emptyList()
        }

        // The cast throws ClassCastException if the view is any IView other than
        // ReportJobIssueViewProxy.
        if (choices.isNotEmpty()) {
            (view as ReportJobIssueViewProxy).showChoices(choices)
        } else {
            // no choice to show: leave the screen
            activity?.onBackPressed()
        }
    }

    // Runs the action of a chosen (and, if needed, confirmed) issue
    fun handleChoice(reportIssueChoice: ReportIssueChoice) {
        when (reportIssueChoice) {
            ReportIssueChoice.MISSING_CAR -> {
                // Does nothing if the job can no longer be found; the save runs in a coroutine, so
                // the screen is left before the update finishes.
                viewModel.setCarAsMissing()
                // leave the screen
                activity?.onBackPressed()
            }
            ReportIssueChoice.CAR_TOO_DAMAGED -> {
                // The damage screen receives only the job id and the CAR_TOO_DAMAGED mode.
                navigate(
                    ReportJobIssueFragmentDirections.ActionReportAnIssueToTorreTix(
                        viewModel.jobId, TorreTixViewModel.TorreTixMode.CAR_TOO_DAMAGED
                    )
                )
            }
            ReportIssueChoice.CANCEL_JOB -> {
                // The loader stays visible until onJobCancelled or onError hides it.
                view.setLoading(true)
                analytics.logEvent(AnalyticsEvent.DetailJobCancelJob)
                dataProvider.cancelJob()
            }
            ReportIssueChoice.CALL_SUPPORT -> {
                // start intercom
                Intercom.client().displayMessenger()
            }
        }
    }

    //<editor-fold desc="Presenter">
    override fun onIssueChosen(reportIssueChoice: ReportIssueChoice) {
        // ask for a confirmation first
        if (reportIssueChoice.getConfirmationMessageRes() != -1) {
            // handleChoice runs only on "yes"; "no" just dismisses the dialog and leaves the list
            // as it is.
            val alertDialog = AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
                .setMessage(reportIssueChoice.getConfirmationMessageRes())
                .setPositiveButton(R.string.yes) { _, _ -> handleChoice(reportIssueChoice) }
                .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                .create()
            // Android requires window features to be requested before the dialog's content is
            // added, so this call has to sit between create and show.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog.show()
        } else {
            // no confirmation needed
            handleChoice(reportIssueChoice)
        }
    }

    override fun close() {
        // Called from any toolbar menu item through the view proxy.
        activity?.onBackPressed()
    }
    //</editor-fold>

    //<editor-fold desc="Data provider">
    override fun onJobCancelled() {
        // The loader is hidden in every case, including when no navigation follows.
        view.setLoading(false)
        (activity as? HomeContainerActivity)?.presenter?.apply {
            // Navigation happens only when the host is a HomeContainerActivity whose presenter is
            // a HomeContainerPresenter; with any other host the screen stays open.
            if (this is HomeContainerPresenter) {
                // back to the user's jobs (the cancelled one is gone from them)
                navigateToScreen(HomeContainerPresenter.ScreenName.SCHEDULE, false, false)
            }
        }
    }

    override fun onError(e: Throwable?) {
        view.setLoading(false)
        // Uses the API error's message when there is one; a null throwable, no API exception in
        // the chain, or a null message all fall back to the generic string.
        val msg = e?.findApiException()?.message ?: context.getString(R.string.unexpected_error)
        view.showMessage(msg)
    }
    //</editor-fold>
}
