/*
 * Lets the user enter a badge number for a job. It selects the job in the shared view model and
 * checks the number's length against the data provider's bounds. Accepted numbers go to the
 * provider. On success the presenter navigates to verification with the same job id; on error it
 * shows a message.
 */
package com.briraren.app.ui.presentation.screens.badge.transfer

import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.net.findApiException
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.badge.BadgeTransferViewModel
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope

@AnalyticsLoggerAnnotation(tag = "transfert_to_badge")
class BadgeTransferKeyPresenter(
    provider: BadgeTransferKeyDef.IDataProvider,
    view: BadgeTransferKeyDef.IView,
    override val viewModel: BadgeTransferViewModel,
    private val jobId: String
) : BasePresenter<BadgeTransferKeyDef.IDataProvider, BadgeTransferKeyDef.IView>(provider, view), BadgeTransferKeyDef.IPresenter {

    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    init {
        // The job is selected first so that the null check below reads it. The casts at the end of
        // init require the concrete view proxy and data provider classes; any other implementation
        // throws ClassCastException.
        viewModel.setJobId(jobId)

        if (viewModel.job == null) {
            // no job found for this id
            activity?.onBackPressed()
        }

        (view as BadgeTransferKeyViewProxy).setMaxBadgeLength((provider as BadgeTransferKeyDataProvider).maxBadgeLength)
    }

    override fun handlesBackPress(): Boolean {
        // Clears the selected job id when back is pressed, and returns false in every case.
        viewModel.setJobId("")
        return false
    }

    override fun isBadgeValid(badgeNumber: String): Boolean {
        // Both bounds are inclusive: with a minimum of 4 and a maximum of 8, lengths 4 to 8 pass,
        // while 3 and 9 fail.
        return badgeNumber.length <= dataProvider.maxBadgeLength && badgeNumber.length >= dataProvider.minBadgeLength
    }

    override fun close() {
        activity?.onBackPressed()
    }

    override fun setBadgeNumber(badgeNumber: String) {
        // Loading stays on until onTransferSuccess or onError clears it.
        view.setLoading(true)
        dataProvider.addBadge(badgeNumber)
    }

    override fun onTransferSuccess() {
        view.setLoading(false)
        navigate(BadgeTransferKeyFragmentDirections.ActionTransferKeyToBadgeToBadgeVerification(jobId))
    }

    override fun onError(throwable: Throwable?) {
        view.setLoading(false)
        // A null throwable, or one in which no API exception is found, falls back to the generic
        // error text; the null listener leaves the message without an action.
        view.showMessage(throwable?.findApiException()?.message ?: context.getString(R.string.unexpected_error), null)
    }
}
