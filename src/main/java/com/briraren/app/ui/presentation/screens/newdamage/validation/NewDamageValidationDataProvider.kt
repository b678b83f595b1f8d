/*
 * Turns the type and zone ids of the damage under validation, read through the presenter's view
 * model, into display names from the shared Damages registry, giving an empty string when either
 * is unknown.
 */
package com.briraren.app.ui.presentation.screens.newdamage.validation

import com.briraren.app.core.manager.Damages
import com.briraren.presentation.provider.BaseDataProvider
import org.koin.core.qualifier.named

class NewDamageValidationDataProvider : BaseDataProvider<NewDamageValidationDef.IPresenter>(),
    NewDamageValidationDef.IDataProvider {

    /**
     * Resolved on first use, so the Koin environment scope is opened or reused only when a name is
     * asked for.
     */
    private val damages: Damages by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Damages>()
    }

    fun getDamageTypeName(): String {
        val damageTypes = damages.damageTypes
        return presenter.viewModel.newDamage?.typeId?.let { damageTypes[it] }?.name ?: ""
    }

    fun getDamageZoneName(): String =
        damages.findZoneById(presenter.viewModel.newDamage?.zoneId)?.name ?: ""

}
