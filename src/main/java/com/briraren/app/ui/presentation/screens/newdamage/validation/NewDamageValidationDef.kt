/*
 * Contract for the damage validation screen: the presenter exposes the shared TorreTixViewModel
 * and a validate action, while the view and data provider add nothing to their base contracts.
 */
package com.briraren.app.ui.presentation.screens.newdamage.validation

import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface NewDamageValidationDef {

    interface IPresenter : JetpackPresenter {
        override val viewModel: TorreTixViewModel
        fun validateDamage()
    }

    interface IView : Base.IView

    interface IDataProvider : Base.IDataProvider

}
