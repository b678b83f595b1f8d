/*
 * Drives the damage-type selection screen. On construction it loads the zone's damage types from
 * the data provider and pushes them to the view. When a type is chosen, it records the type id on
 * the shared view model's new damage. It then navigates to validation, passing the same global
 * zone.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selecttype

import androidx.lifecycle.viewModelScope
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import kotlinx.coroutines.CoroutineScope

class NewDamageSelectTypePresenter(
    dataProvider: NewDamageSelectTypeDef.IDataProvider,
    view: NewDamageSelectTypeDef.IView,
    override val viewModel: TorreTixViewModel,
    override val carGlobalZone: DamageGlobalZone,
) : BasePresenter<NewDamageSelectTypeDef.IDataProvider, NewDamageSelectTypeDef.IView>(dataProvider, view), NewDamageSelectTypeDef.IPresenter {

    /**
     * Coroutines in this scope are cancelled when the shared view model is cleared, not when the
     * dialog closes.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    init {
        // Casts to the concrete classes because the Def interfaces declare neither method, so
        // other implementations throw ClassCastException here.
        val damageTypes = (dataProvider as NewDamageSelectTypeDataProvider).getDamageTypes()
        (view as NewDamageSelectTypeViewProxy).setDamageTypes(
            damageTypes
        )
    }

    override fun selectDamageType(damageTypeId: String) {
        // When newDamage is null it stays null, and navigation still happens.
        viewModel.newDamage = viewModel.newDamage?.copy(
            typeId = damageTypeId
        )
        navigate(
            NewDamageSelectTypeFragmentDirections
                .actionNewDamageSelectTypeToNewDamageValidation(
                    carGlobalZone = carGlobalZone
                )
        )
    }
}
