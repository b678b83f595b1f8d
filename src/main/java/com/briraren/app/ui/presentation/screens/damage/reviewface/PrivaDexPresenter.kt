/*
 * Runs the per-zone damage review. It shows the zone's damages that are not yet validated and lets
 * the user confirm, dismiss, retake a broken photo or open a duplicate review. Once no damage is
 * left with status NoChoice, it moves on to the face summary. All review state lives in the shared
 * TorreTixViewModel. globalZoneReview re-reads it on each access, so a status written by
 * submitDamageStatus is already visible to proceedIfAllReviewed. Results from the screens reached
 * by navigation come back as events on viewModel.events. These are observed from init until
 * onDestroy removes the observer.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewface

import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.TorreTixEvent
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.TorreTixStatus.Dismissed
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.TorreTixStatus.NoChoice
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.TorreTixStatus.Validated
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.GlobalZoneDamageReview
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier

@AnalyticsLoggerAnnotation(tag = "check_damage")
class PrivaDexPresenter(
        provider: PrivaDexDef.IDataProvider,
        view: PrivaDexDef.IView,
        override val viewModel: TorreTixViewModel,
        private val jobId: String,
        private val carGlobalZone: DamageGlobalZone): BasePresenter<PrivaDexDef.IDataProvider,
        PrivaDexDef.IView>(provider, view),
    PrivaDexDef.IPresenter {

    // Resolved from the Koin environment scope on first use
    private val analyticsManager: AnalyticsManager by lazy {
        // Looked up on first use only, which is the first confirm, dismiss or retake. Presenters
        // that never log avoid the scope lookup.
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }

    /**
     * Assigned in init to the view model's scope, so coroutines started here live as long as the
     * view model, not as long as this presenter.
     */
    override var coroutineScope: CoroutineScope

    /**
     * The exact instance is kept so onDestroy can remove it. A new lambda would not match the
     * registered observer.
     */
    private var eventObserver: Observer<Event<TorreTixEvent>>? = null

    init {
        coroutineScope = viewModel.viewModelScope

        // The cast throws if the provider is another IDataProvider implementation. A null job
        // means there is nothing to review, so the screen backs out.
        val job = (provider as PrivaDexDataProvider).job

        if(job != null) {
            val vehicle = provider.vehicle
            (view as PrivaDexViewProxy).showDamages(vehicle, this.globalZoneReview
                .damageList.filter { !it.damage.isValidated }.toMutableList())
            val observer = Observer<Event<TorreTixEvent>> { onReviewEvent(it) }
            // observeForever ignores lifecycles, so the removal in onDestroy is the only
            // unsubscribe.
            viewModel.events.observeForever(observer)
            eventObserver = observer
        } else {
            // With no job, no observer is registered. If activity is null, nothing happens at all.
            activity?.onBackPressed()
        }
    }

    override fun getStatusBarColorType(): BasePresenter.StatusBarColorType =
        BasePresenter.StatusBarColorType.ManualColoration

    override fun handlesBackPress(): Boolean {
        // Clearing the cached review on back discards decisions made here. Returning false leaves
        // the back press itself to the caller.
        this.viewModel.cachedReview = null
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        this.eventObserver?.let { viewModel.events.removeObserver(it) }
    }

    /**
     * Fetched from the view model on every access. Callers therefore always see the latest
     * statuses, not a snapshot.
     */
    private val globalZoneReview: GlobalZoneDamageReview
        get() = this.viewModel.getDisplayReview(this.carGlobalZone)

    /**
     * A new damage (from the new-damage flow) or a duplicate decision (from the duplicate review)
     * was recorded in the view model's cached review: go on to the face summary when no damage is
     * left to decide, else show the damages still to review.
     */
    private fun onReviewEvent(event: Event<TorreTixEvent>) {
        // The type is checked on content without consuming it. getContentIfNotHandled then
        // consumes the event, and a null result means it was already handled, so the method
        // returns.
        when (event.content) {
            is TorreTixEvent.DuplicateValidation,
            is TorreTixEvent.NewDamageAdded -> {
                val reportEvent = event.getContentIfNotHandled() ?: return
                // Non-null only for a new damage that replaces a customer's broken picture.
                val customerDamageId = (reportEvent as? TorreTixEvent.NewDamageAdded)?.customerDamageId
                if (customerDamageId != null) {
                    // none is true on an empty list, so a zone with no damages also goes straight
                    // to the summary.
                    if (this.globalZoneReview.damageList.none { it.reportStatus == NoChoice }) {
                        this.navigate(PrivaDexFragmentDirections.actionPrivaDexToDamageFaceSummary(carGlobalZone))
                    } else {
                        // Hidden damages and customer damages replaced by the expert's picture
                        // (dismissed as broken) are no longer shown.
                        val damagesToDisplay = this.globalZoneReview.damageList
                            .filter { !it.damage.isValidated && (it.reportStatus as? Dismissed)?.isBrokenImage != true }
                        view.showDamages(dataProvider.vehicle, damagesToDisplay)
                    }
                } else {
                    // Duplicate decisions and new damages without a replaced customer damage take
                    // the same path as confirm and dismiss.
                    this.proceedIfAllReviewed()
                }
            }
            else -> return
        }
    }

    private fun proceedIfAllReviewed() {
        if (this.globalZoneReview.damageList
                .none { it.reportStatus == NoChoice }) {
            this.navigate(PrivaDexFragmentDirections
                .actionPrivaDexToDamageFaceSummary(carGlobalZone))
        } else {
            // Reached only while some damage still has status NoChoice.
            this.view.clearDamages()
        }
    }

    override fun confirmDamage(damageId: String?) {
        // This confirms the damage as Validated.CustomerReported, while dismissDamage dismisses it.
        this.submitDamageStatus(damageId, true)
    }

    private fun submitDamageStatus(damageId: String?, confirm: Boolean) {
        this.analyticsManager.logEvent(
                if (confirm) { AnalyticsEvent.TorreTixConfirm } else
                { AnalyticsEvent.TorreTixCancel })
        // If no damage id matches, no status changes. The analytics event is still logged and the
        // completion check still runs.
        this.globalZoneReview.damageList
            .firstOrNull { it.damage.id == damageId }?.let {
                it.reportStatus = if (confirm) Validated.CustomerReported
                else Dismissed()
            }
        // Runs after every confirm or dismiss, so the last decision triggers navigation to the
        // face summary.
        this.proceedIfAllReviewed()
    }

    override val globalZone: DamageGlobalZone
        get() = this.carGlobalZone

    override val plate: String
        get() = this.jobId

    override fun retakeBrokenPhoto(damageId: String?) {
        this.analyticsManager.logEvent(AnalyticsEvent.TorreTixBrokenPhoto)
        // The damage id goes on as brokenDamageId and may be null.
        this.navigate(PrivaDexFragmentDirections
            .actionPrivaDexToDamageTakePicture(this.carGlobalZone, damageId))
    }

    override fun dismissDamage(damageId: String?) {
        this.submitDamageStatus(damageId, false)
    }

    override fun reviewDuplicate(damageId: String?) {
        // If no entry matches the id, no navigation happens. Otherwise the whole display entry is
        // passed to the duplicate review.
        this.globalZoneReview.damageList.find { it.damage.id == damageId }
            ?.let { damage ->
                this.navigate(PrivaDexFragmentDirections
                    .actionPrivaDexToZalriTra(carGlobalZone, damage))
            }
    }
}
