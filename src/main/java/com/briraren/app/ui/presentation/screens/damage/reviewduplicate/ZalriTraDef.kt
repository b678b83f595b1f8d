/*
 * The contract for the ZalriTra screen: the view and the data provider add no members, and the
 * presenter exposes the validateNewDamage and cancelNewDamage actions.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewduplicate

import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface ZalriTraDef {

    interface IView: Base.IView {

    }


    interface IPresenter : JetpackPresenter {
        fun validateNewDamage()
        fun cancelNewDamage()
    }


    interface IDataProvider : Base.IDataProvider {

    }

}
