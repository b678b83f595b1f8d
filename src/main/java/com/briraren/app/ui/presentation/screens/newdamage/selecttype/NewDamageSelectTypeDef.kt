/*
 * Contracts linking the select-type screen's presenter, view and data provider. The presenter
 * exposes the shared view model and the car global zone, which the data provider reads, and it
 * takes the id of the chosen type.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selecttype

import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface NewDamageSelectTypeDef {
    interface IPresenter : JetpackPresenter {
        override val viewModel: TorreTixViewModel
        val carGlobalZone: DamageGlobalZone
        fun selectDamageType(damageTypeId: String)
    }

    interface IView : Base.IView
    interface IDataProvider : Base.IDataProvider
}
