/*
 * Sets out the contract between view, presenter and data provider for reviewing damages on one
 * global zone of a vehicle. The presenter holds the plate and zone, the data provider supplies the
 * vehicle, and the view shows or clears the damage entries.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewface

import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.core.model.server.Vehicle
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface PrivaDexDef {
    interface IView : Base.IView {
        fun showDamages(vehicle: Vehicle?, damages: List<TorreTixViewModel.DisplayableDamage>)

        fun clearDamages()
    }

    interface IPresenter : JetpackPresenter {
        /**
         * Each damage action takes the id of the damage it acts on, and that id may be null.
         */
        fun confirmDamage(damageId: String?)

        /**
         * Comes from the navigation argument carGlobalZone.
         */
        val globalZone: DamageZone.DamageGlobalZone

        /**
         * The data provider uses this plate to find the matching job.
         */
        val plate: String

        fun dismissDamage(damageId: String?)

        fun retakeBrokenPhoto(damageId: String?)

        fun reviewDuplicate(damageId: String?)
    }

    interface IDataProvider : Base.IDataProvider {
        val vehicle: Vehicle?
    }
}
