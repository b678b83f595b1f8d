/*
 * Drives the screen that summarises the damage review for one car face, reading and writing review
 * state held in the shared TorreTixViewModel. On creation it renders the zone's review once and
 * registers an observer that redraws it whenever the view model posts any event. Validating marks
 * the cached review as reviewed and upserts it into the view model's reviews by zone. It then
 * posts DamageReviewsUpdated and pops back to torreTix. Closing drops the cached review instead.
 * onDestroy must run to unregister the observer, because it is not bound to a lifecycle.
 */
package com.briraren.app.ui.presentation.screens.damage.facesummary

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.StringQualifier

/**
 * The presenter for the damage face summary screen.
 *
 */
@AnalyticsLoggerAnnotation(tag = "damage_validate_face")
class DamageFaceSummaryPresenter(
    provider: DamageFaceSummaryDef.IDataProvider,
    view: DamageFaceSummaryDef.IView,
    override val viewModel: TorreTixViewModel,
    val carGlobalZone: DamageZone.DamageGlobalZone
) : BasePresenter<DamageFaceSummaryDef.IDataProvider, DamageFaceSummaryDef.IView>(provider, view),
    DamageFaceSummaryDef.IPresenter {
    /**
     * The event payload is ignored: any posted event re-reads getDisplayReview for this zone, so
     * the view follows changes to the reviews or the cache whatever the event type.
     */
    private val reviewObserver = Observer<Event<TorreTixViewModel.TorreTixEvent>> {
        view.showGlobalZoneDamageReview(viewModel.getDisplayReview(carGlobalZone))
    }

    /**
     * Coroutines run in the shared view model's scope, so they are cancelled when that ViewModel
     * is cleared, not when this presenter is destroyed.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    /**
     * Resolved from the Koin "environmentScope" scope on first analytics call, creating the scope
     * if needed.
     */
    private val analyticsManagerLazy = lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }

    init {
        // observeForever has no lifecycle owner, so the observer stays registered until onDestroy
        // removes it.
        viewModel.events.observeForever(reviewObserver)
        // Renders directly so the screen has content even if the events LiveData holds no value
        // yet to deliver.
        val review = viewModel.getDisplayReview(carGlobalZone)
        (view as DamageFaceSummaryViewProxy).showGlobalZoneDamageReview(review)
    }

    override fun onValidateClicked() {
        analyticsManagerLazy.value.logEvent(AnalyticsEvent.TorreTixFaceValidation)

        // With no cached review the whole block is skipped and the screen still pops back.
        viewModel.cachedReview?.apply {
            this.hasBeenReviewed = true

            // indexOfFirst finds the first review for the same zone, so only that entry is
            // replaced; for example a match at index 2 is overwritten in place.
            viewModel.reviews.indexOfFirst {
                it.carGlobalZone == this.carGlobalZone
            }.let {
                // No review found for the zone, we add one at the end
                if (it == -1) {
                    viewModel.reviews.add(this)
                } else {
                    viewModel.reviews.set(it, this)
                }
            }

            // postValue dispatches on the main thread later, and it also re-triggers this
            // presenter's own reviewObserver.
            viewModel.events.postValue(Event(TorreTixViewModel.TorreTixEvent.DamageReviewsUpdated))
        }

        popBackTo(R.id.torreTix)
    }

    override fun onAddDamageClicked() {
        analyticsManagerLazy.value.logEvent(AnalyticsEvent.TorreTixFaceAddDamage)
        // Starts the photo flow for this face, passing null as the second argument.
        navigate(
            DamageFaceSummaryFragmentDirections.actionDamageFaceSummaryToDamageTakePicture(
                carGlobalZone,
                null
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with observeForever in init; without it the view model would keep this presenter
        // and its view alive.
        viewModel.events.removeObserver(reviewObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        view.onDestroyView()
    }

    override fun close() {
        // Unlike onValidateClicked, which leaves cachedReview set, closing discards it before
        // returning.
        viewModel.cachedReview = null
        popBackTo(R.id.torreTix)
    }

    override fun onDamageClicked(photoUrl: String?) {
        navigate(
            DamageFaceSummaryFragmentDirections.actionDamageFaceSummaryToFullScreenPicture(
                photoUrl ?: "",
                false
            )
        )
    }
}
