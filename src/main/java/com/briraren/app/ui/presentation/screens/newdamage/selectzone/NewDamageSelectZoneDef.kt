/*
 * Declares the view, presenter and data-provider contracts for picking a damage zone; the
 * presenter exposes the car's global zone and accepts the chosen zone id.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selectzone

import com.briraren.app.core.model.server.DamageZone
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface NewDamageSelectZoneDef {
    interface IView: Base.IView
    interface IPresenter: JetpackPresenter {
        fun getGlobalZone(): DamageZone.DamageGlobalZone
        fun selectDamageZone(damageZoneId: String)
    }
    interface IDataProvider: Base.IDataProvider
}
