/*
 * Contracts for the damage face summary screen: the view renders a
 * TorreTixViewModel.GlobalZoneDamageReview and is told when it is destroyed, while the presenter
 * receives the damage, add, validate and close actions.
 */
package com.briraren.app.ui.presentation.screens.damage.facesummary

import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface DamageFaceSummaryDef {
    interface IView : Base.IView {
        fun showGlobalZoneDamageReview(globalZoneDamageReview: TorreTixViewModel.GlobalZoneDamageReview)
        fun onDestroyView()
    }

    interface IPresenter : JetpackPresenter {
        fun onDamageClicked(damageId: String?)
        fun onAddDamageClicked()
        fun onValidateClicked()
        fun close()
    }

    interface IDataProvider : Base.IDataProvider {
    }
}
