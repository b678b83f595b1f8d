/*
 * Drives the validation step for a newly captured damage, which the shared TorreTixViewModel holds
 * as newDamage. When the presenter is created, it either navigates away at once because no damage
 * is pending or shows the photo with zone and type names. validateDamage then branches on the view
 * model mode. In car-too-damaged mode it appends a status request to the intervention job and
 * flags the car. In any other mode it adds the damage to the cached review and posts an event. In
 * most outcomes newDamage is cleared afterwards.
 */
package com.briraren.app.ui.presentation.screens.newdamage.validation

import androidx.lifecycle.viewModelScope
import com.briraren.app.core.events.Event
import com.briraren.app.core.model.InspectionStatusRequest
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.TorreTixStatus
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.DisplayableDamage
import com.briraren.app.ui.presentation.screens.damage.report.setCarAsTooDamaged
import com.virtuo.preparators.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NewDamageValidationPresenter(
    dataProvider: NewDamageValidationDef.IDataProvider,
    view: NewDamageValidationDef.IView,
    override val viewModel: TorreTixViewModel,
    carGlobalZone: DamageZone.DamageGlobalZone
) :
    BasePresenter<NewDamageValidationDef.IDataProvider, NewDamageValidationDef.IView>(
        dataProvider,
        view
    ),
    NewDamageValidationDef.IPresenter {

    /**
     * Work launched here shares the view model's scope, so it outlives the dialog and stops only
     * when the view model is cleared.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    init {
        // With no pending damage there is nothing to show, so the dialog pops back to torreTix.
        if (viewModel.newDamage == null) {
            popBackTo(R.id.torreTix)
        } else {
            (view as NewDamageValidationViewProxy).showDamage(
                file = File(viewModel.newDamage?.imageUrl!!),
                newDamageZoneName = (dataProvider as NewDamageValidationDataProvider).getDamageZoneName(),
                newDamageTypeName = dataProvider.getDamageTypeName(),
            )
        }
    }

    override fun validateDamage() {
        if (viewModel.mode == TorreTixViewModel.TorreTixMode.CAR_TOO_DAMAGED) {
            (viewModel.job as? InterventionJobItem)?.let { job ->
                viewModel.newDamage?.let { damage ->
                    val _damage = damage.toDamage()
                    // A damage that cannot be converted, or whose zone is unknown, is discarded
                    // instead of saved. The dialog still pops back to jobDetailFragment below.
                    val zone = viewModel.damages.findZoneById(damage.zoneId)
                    if (_damage == null || zone == null) {
                        viewModel.newDamage = null
                        return@let
                    }

                    // damageList is reassigned to a copy that also holds the new entry, marked as
                    // expert reported. Without a cached review this step is skipped.
                    viewModel.cachedReview?.let { review ->
                        review.damageList = review.damageList.toMutableList().apply {
                            add(
                                DisplayableDamage(
                                    _damage,
                                    zone,
                                    reportStatus = TorreTixStatus.Validated.ExpertReported
                                )
                            )
                        }
                    }

                    // The request carries only this one damage, plus the intervention's start and
                    // current mileage and energy. A job with no intervention gives null.
                    val statusRequest = job.intervention
                        ?.let { intervention ->
                            InspectionStatusRequest.Builder
                                .forIntervention(job)
                                .setDamages(listOf(_damage))
                                .setStart(intervention.mileageStart, intervention.energy_start)
                                .build(intervention.mileage, intervention.energy)
                        }

                    // A null request is only logged. The job stays unflagged and newDamage is
                    // kept.
                    if (statusRequest == null) {
                        CrashlyticsUtil.recordException(Exception("Created status request for job(${job.interventionRef}) is null!"))
                        return@let
                    }

                    // Appending keeps the job's earlier reports.
                    job.damageReports = job.damageReports + statusRequest

                    job.isCarTooDamaged = true

                    // The save runs asynchronously in the view model scope, so it can go on after
                    // the dialog has been dismissed.
                    viewModel.viewModelScope.launch {
                        viewModel.setCarAsTooDamaged(job)
                    }

                    viewModel.newDamage = null
                }
            }

            popBackTo(R.id.jobDetailFragment)
        } else { // BASE case
            val damage = viewModel.newDamage

            // The destination is chosen from newDamage before it is cleared. A damage linked to a
            // customer report returns to privaDex, and any other damage returns to
            // damageFaceSummary.
            popBackTo(
                if (damage?.damageIdReportedByCustomer != null)
                    R.id.privaDex
                else R.id.damageFaceSummary,
            )

            viewModel.newDamage?.let { disp ->
                val _damage = disp.toDamage()
                val zone = viewModel.damages.findZoneById(disp.zoneId)
                if (_damage == null || zone == null) {
                    viewModel.newDamage = null
                    return@let
                }

                // The customer-reported entry this damage refers to is marked Dismissed(true)
                // before the expert entry is added.
                if (_damage.customer_damage_id != null) {
                    viewModel.cachedReview?.damageList
                        ?.find { displayableDamage ->
                            displayableDamage.damage.id == _damage.customer_damage_id
                        }
                        ?.reportStatus = TorreTixStatus.Dismissed(true)
                }

                viewModel.cachedReview?.let { review ->
                    review.damageList = review.damageList.toMutableList().apply {
                        add(
                            DisplayableDamage(
                                _damage,
                                zone,
                                reportStatus = TorreTixStatus.Validated.ExpertReported
                            )
                        )
                    }
                }

                // postValue delivers the event on the main thread later, after this method
                // returns. The payload is the linked customer damage id, or null for a damage with
                // no customer report.
                viewModel.events.postValue(
                    Event(
                        TorreTixViewModel.TorreTixEvent.NewDamageAdded(
                            disp.damageIdReportedByCustomer
                        )
                    )
                )

                viewModel.newDamage = null
            }
        }
    }
}
