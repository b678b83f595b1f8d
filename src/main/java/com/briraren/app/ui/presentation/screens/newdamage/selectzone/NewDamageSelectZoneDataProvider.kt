/*
 * Supplies the damage zones for the zone picker by looking them up in the environment-scoped
 * Damages, keyed by the raw value of the presenter's global zone.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selectzone

import com.briraren.app.core.manager.Damages
import com.briraren.app.core.model.server.DamageZone
import com.briraren.presentation.provider.BaseDataProvider
import org.koin.core.qualifier.named

class NewDamageSelectZoneDataProvider : BaseDataProvider<NewDamageSelectZoneDef.IPresenter>(), NewDamageSelectZoneDef.IDataProvider {
    // Damages is resolved from the environment Koin scope
    private val damages: Damages by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Damages>()
    }

    fun getDamageZones(): List<DamageZone> {
        val regionId = presenter.getGlobalZone().rawValue
        // With no zones registered for that key, an empty list comes back and the picker shows no
        // rows.
        return damages.zonesByType[regionId] ?: emptyList()
    }
}
