/*
 * Runs the badge verification dialog. On creation it selects the job and pops back to job detail
 * if there is none. Confirming writes the badge to a Convoy job and starts the transfer; closing
 * goes back.
 */
package com.briraren.app.ui.presentation.screens.badge.verification

import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.badge.BadgeTransferViewModel
import com.briraren.app.ui.presentation.screens.badge.confirmBadgeTransfer
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@AnalyticsLoggerAnnotation(tag = "transfert_to_badge_confirmation")
class BadgeVerificationPresenter(
    provider: BadgeVerificationDef.IDataProvider,
    view: BadgeVerificationDef.IView,
    override val viewModel: BadgeTransferViewModel,
    jobId: String
) : BasePresenter<BadgeVerificationDef.IDataProvider, BadgeVerificationDef.IView>(provider, view), BadgeVerificationDef.IPresenter {

    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    init {
        viewModel.setJobId(jobId)

        if (viewModel.job == null) {
            // no job found for this id
            popBackTo(R.id.jobDetailFragment)
        }
    }

    override fun confirmBadgeTransfer() {
        (viewModel.job as? Convoy)?.let { convoy ->
            convoy.setBadgeNumber(viewModel.badgeValue)
            convoy.clearKey(null)

            // Launched in the view model's scope rather than the screen's, so the transfer keeps
            // running after the pop below removes this dialog.
            viewModel.viewModelScope.launch {
                confirmBadgeTransfer(viewModel, convoy)
            }
        }

        // Runs whether or not the job was a Convoy, and does not wait for the launched transfer to
        // finish.
        popBackTo(R.id.jobDetailFragment)
    }

    override fun closeVerification() {
        activity?.onBackPressed()
    }
}
