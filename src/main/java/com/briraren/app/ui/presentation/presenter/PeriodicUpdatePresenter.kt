/*
 * Base presenter for job lists that keeps the shown jobs current. It refreshes the data provider
 * whenever a job event arrives and loads the jobs once during construction. Pausing and resuming
 * stop and restart the view's periodic updates. It also classifies jobs by their scheduled date.
 * The force-init dialog disables updates, is placed in the activity's dialog container, and
 * reloads jobs from its confirm and close actions.
 */
package com.briraren.app.ui.presentation.presenter

import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.TimingLeftType
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.DialogForceRefreshInitBinding
import com.briraren.app.ui.activity.BasePresenterAppCompatActivity
import com.briraren.app.ui.view.LoaderButton
import com.briraren.presentation.definition.Base
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Presenter useful to deal with:
 * - lifecycle events
 * - handle calculation of job timers & their update
 * - showing force refresh init dialog
 *
 * Presenters which work with lists within RecyclerView can leverage timer
 * calculation & update and other utilities.
 */
abstract class PeriodicUpdatePresenter<out P, V> constructor(
    dataProvider: P,
    view: V,
    override var coroutineScope: CoroutineScope
) :
    BasePresenter<P, V>(dataProvider, view),
    IJobListPresenter where P : IJobListDataProvider, P : Base.IDataProvider, V : IJobListViewUpdater, V : Base.IView {

    /**
     * The collector is launched on the main dispatcher, so it starts only when that dispatcher
     * runs it, while reloadJobs runs during construction.
     */
    init {
        coroutineScope.launch(Dispatchers.Main) {
            dataProvider.getJobEvents().collect {
                VLog.debug("Collect job event")
                // A JobUpdated event is read from content directly, so it triggers a refresh
                // whatever its handled state. Any other event counts only when
                // getContentIfNotHandled returns it.
                var event: JobManager.JobEvent? = it.content as? JobManager.JobEvent.JobUpdated
                if (event == null) {
                    event = it.getContentIfNotHandled()
                }
                if (event != null) {
                    VLog.debug("Refresh job from cache due to event")
                    dataProvider.refresh()
                }
            }
        }
        reloadJobs()
    }

    /**
     * Pause and resume stop and restart the view's periodic list redraw.
     */
    override fun onPause() {
        super.onPause()
        view.stopUpdates()
    }

    override fun onResume() {
        super.onResume()
        view.startUpdates()
    }

    override fun onDetach() {
        // Intentionally left empty.
    }

    /**
     * Example: a job scheduled at 14:00 gives 12:00 after subtracting two hours. At 12:01 that is
     * before now, so the job is PAST. At 11:59, or with no scheduled date, TimingLeftType.classify
     * decides.
     */
    override fun getTimingLeftType(ji: JobInterface): TimingLeftType {
        return when {
            ji.scheduledDate?.minusSeconds(2 * 60 * 60)?.isBeforeNow == true -> TimingLeftType.PAST
            else -> TimingLeftType.classify(ji)
        }
    }

    override fun showForceInitDialog() {
        // With no activity it returns before touching updates, so the timer keeps running.
        val layoutInflater = activity?.layoutInflater ?: return

        // The timer is stopped for as long as the dialog is up. This happens even if the activity
        // turns out not to be a BasePresenterAppCompatActivity and no dialog is shown.
        view.setUpdatesEnabled(false)

        val binding = DialogForceRefreshInitBinding
            .inflate(layoutInflater, null, false)

        val dialogCallback = object : BasePresenterAppCompatActivity.DialogBindingCallback {
            override fun onViewLoaded(viewBinding: ViewBinding) {
                // The cast holds because onViewLoaded is only called below, with this method's own
                // DialogForceRefreshInitBinding.
                val dialogBinding = viewBinding as DialogForceRefreshInitBinding
                dialogBinding.loaderButton.setButtonText(context.getString(R.string.init_error_cta))

                dialogBinding.loaderButton.setLoaderButtonCallback(object :
                    LoaderButton.LoaderButtonCallback {
                    override fun getText(): String {
                        return context.getString(R.string.init_error_cta)
                    }

                    override fun onEmptyText() {}
                })

                // onBackPressed here also reloads the jobs after the activity handles back.
                dialogBinding.closeDialogImageview.setOnClickListener {
                    onBackPressed()
                }

                // If the loader button holds no view with this id, the confirm tap does nothing.
                dialogBinding.loaderButton.findViewById<Button>(R.id.confirm_button)?.setOnClickListener {
                    reloadJobs(true)
                }
            }
        }

        // Shows the dialog inside the activity's dialog container with a fade-in
        (activity as? BasePresenterAppCompatActivity)?.run {
            // removeAllViews drops any earlier dialog. The container then fades from 0 to 1 over
            // 200 ms, and setListener(null) clears a listener left from a previous animation. The
            // callback is wired only after the root is added.
            isDialogShown = true
            dialogContainer.removeAllViews()
            dialogContainer.alpha = 0f
            dialogContainer.visibility = View.VISIBLE
            dialogContainer.animate().alpha(1f).setDuration(200L).setListener(null).start()
            dialogContainer.addView(binding.root)
            dialogCallback.onViewLoaded(binding)
        }
    }

    override fun onBackPressed() {
        activity?.onBackPressed()
        reloadJobs()
    }

    /**
     * Example: with showNextBookingTimeSeconds at 3600 and a 15:00 job, the job is selectable from
     * 14:00 onward. A job with no date is never selectable.
     */
    override fun isSelectable(ji: JobInterface): Boolean =
        ji.scheduledDate?.minusSeconds(
            dataProvider.showNextBookingTimeSeconds.toInt()
        )?.isBeforeNow == true

    // Missing locations or vehicles: offer to reload the configuration (the force-init dialog).
    override fun onMissingJobInfo() = showForceInitDialog()

    override fun onInitRefreshed() = reloadJobs()

    // Only the pool selects jobs to take; the other lists show the user's own.
    override fun isSelectionEnabled() = false
}
