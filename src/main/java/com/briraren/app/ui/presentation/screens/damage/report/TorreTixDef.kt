/*
 * Sets out the damage report screen's contract: the presenter reacts to zone selection and
 * validation and pushes damage reviews and the vehicle to the view, while the data provider
 * supplies the vehicle.
 */
package com.briraren.app.ui.presentation.screens.damage.report

import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.briraren.app.core.model.server.Vehicle
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface TorreTixDef {
    interface IView : Base.IView {
        fun showDamageReviews(reviews: List<TorreTixViewModel.GlobalZoneDamageReview>)
        fun showVehicle(vehicle: Vehicle)
    }

    interface IPresenter : JetpackPresenter {
        override val viewModel: TorreTixViewModel?
        fun onZoneSelected(zone: DamageGlobalZone)
        fun onValidate()
    }

    interface IDataProvider : Base.IDataProvider {
        val vehicle: Vehicle?
    }
}
