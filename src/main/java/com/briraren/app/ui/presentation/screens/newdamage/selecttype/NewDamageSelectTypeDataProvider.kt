/*
 * Supplies the damage-type selection screen with the damage types of the zone already picked for
 * the new damage. It resolves the shared Damages catalogue lazily from the Koin environment scope.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selecttype

import com.briraren.app.core.manager.Damages
import com.briraren.app.core.model.server.DamageType
import com.briraren.presentation.provider.BaseDataProvider
import org.koin.core.qualifier.named

class NewDamageSelectTypeDataProvider :
    BaseDataProvider<NewDamageSelectTypeDef.IPresenter>(),
    NewDamageSelectTypeDef.IDataProvider {

    private val damagesLazy = lazy { getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Damages>() }


    /**
     * Damage types of the zone chosen for the new damage, looked up in the car's global zone.
     */
    fun getDamageTypes(): List<DamageType> {
        val damages = damagesLazy.value
        val carGlobalZone = presenter.carGlobalZone
        val zoneId = presenter.viewModel.newDamage?.zoneId
        val regionId = carGlobalZone.rawValue
        // Gives an empty list when the new damage or its zone id is null, or when no zone with
        // that id is listed under the region key. Type ids missing from damageTypes are dropped.
        return zoneId
            ?.let { id -> damages.zonesByType[regionId]?.firstOrNull { it.id == id } }
            ?.damages
            ?.mapNotNull { damages.damageTypes[it] }
            ?: listOf()
    }
}
