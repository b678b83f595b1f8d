/*
 * Cancels the job held by the presenter's view model, working on the main dispatcher. For an
 * InterventionJobItem it asks the remote InterventionService to cancel the intervention, then
 * removes the job through JobManager. A missing job or any thrown exception goes to
 * presenter.onError; otherwise presenter.onJobCancelled follows.
 */
package com.briraren.app.ui.presentation.screens.reportjobissue

import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.InterventionService
import com.briraren.presentation.provider.BaseDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.qualifier.named

class ReportJobIssueDataProvider : BaseDataProvider<ReportJobIssueDef.IPresenter>(), ReportJobIssueDef.IDataProvider {

    /**
     * Resolved lazily from the Koin scope "environmentScope", which is created on first use if it
     * does not exist yet.
     */
    private val restServiceProvider : RestServiceProvider by lazy  {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get()
    }

    private val jobManager : JobManager by lazy {
        getKoin().getOrCreateScope("userScope", named("User")).get()
    }

    override fun cancelJob() {
        presenter.viewModel.currentJob?.let { task ->

            presenter.coroutineScope.launch(Dispatchers.Main) {

                try {
                    // A job that is not an InterventionJobItem skips both calls but still reaches
                    // onJobCancelled.
                    if (task is InterventionJobItem) {
                        // Cancel distant intervention
                        restServiceProvider.getService(InterventionService::class.java).cancel(task.intervention.id)
                        // Remove the task
                        jobManager.removeCompleted(task, true)
                    }
                }
                catch (e : Exception) {
                    presenter.onError(e)
                    return@launch
                }

                // Outside the try block; only reached when no error was reported.
                presenter.onJobCancelled()
            }



        } ?: run {
            presenter.onError(Exception("Unable to find Job"))
        }
    }

}
