/*
 * Lets the user settle a damage that may duplicate already validated ones: the view shows it on
 * construction, and both actions go through resolveDuplicate, which sets its status in the shared
 * view model's cached review, leaves the screen and posts a DuplicateValidation event.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewduplicate

import androidx.lifecycle.viewModelScope
import com.briraren.app.core.events.Event
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import kotlinx.coroutines.CoroutineScope

class ZalriTraPresenter(
    provider: ZalriTraDef.IDataProvider,
    view: ZalriTraDef.IView,
    override val viewModel: TorreTixViewModel,
    private val displayableDamage: TorreTixViewModel.DisplayableDamage
)
    : BasePresenter<ZalriTraDef.IDataProvider, ZalriTraDef.IView>(provider, view), ZalriTraDef.IPresenter
{

    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    override fun getStatusBarColorType(): StatusBarColorType = StatusBarColorType.ManualColoration

    // The cast throws ClassCastException if the view is not a ZalriTraViewProxy.
    init {
        (view as ZalriTraViewProxy).showDamage(displayableDamage)
    }

    private fun resolveDuplicate(cancelNewDamage: Boolean) {
        // Matched by damage id; with no cached review or no match the status stays unchanged, yet
        // the back press and the event still happen.
        viewModel.cachedReview?.damageList?.find { it.damage.id == displayableDamage.damage.id }?.let {
            it.reportStatus = if (cancelNewDamage) {
                TorreTixViewModel.TorreTixStatus.Dismissed()
            } else {
                TorreTixViewModel.TorreTixStatus.Validated.CustomerReported
            }
        }

        activity?.onBackPressed()
        viewModel.events.postValue(Event(TorreTixViewModel.TorreTixEvent.DuplicateValidation))
    }

    override fun validateNewDamage() {
        resolveDuplicate(false)
    }

    override fun cancelNewDamage() {
        resolveDuplicate(true)
    }

}
