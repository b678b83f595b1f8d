/*
 * Drives the damage zone picker. On creation it loads the zones for the car's global zone and
 * pushes them to the view. When a zone is picked, it stores the zone id in the shared draft and
 * moves on to the type step.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selectzone

import androidx.lifecycle.viewModelScope
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import kotlinx.coroutines.CoroutineScope

class NewDamageSelectZonePresenter(
    provider: NewDamageSelectZoneDef.IDataProvider,
    view: NewDamageSelectZoneDef.IView,
    override val viewModel: TorreTixViewModel,
    private val carGlobalZone: DamageZone.DamageGlobalZone
) : BasePresenter<NewDamageSelectZoneDef.IDataProvider, NewDamageSelectZoneDef.IView>(provider, view),
    NewDamageSelectZoneDef.IPresenter {

    /**
     * Coroutines launched here live as long as the shared view model, not the fragment.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    init {
        // These casts assume the concrete provider and view proxy types built by the fragment.
        val damageZones = (provider as NewDamageSelectZoneDataProvider).getDamageZones()
        (view as NewDamageSelectZoneViewProxy).setDamageZones(damageZones)
    }

    override fun getGlobalZone(): DamageZone.DamageGlobalZone {
        return carGlobalZone
    }

    override fun selectDamageZone(damageZoneId: String) {
        // If there is no draft yet, newDamage stays null and only the navigation happens.
        viewModel.newDamage = viewModel.newDamage?.run { this.copy(zoneId = damageZoneId) }
        navigate(NewDamageSelectZoneFragmentDirections.actionNewDamageSelectZoneToNewDamageSelectType(carGlobalZone))
    }
}
