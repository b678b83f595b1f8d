/*
 * Contracts that link the profile view, data provider and presenter; disconnect passes from the
 * presenter to the data provider.
 */
package com.briraren.app.ui.presentation.screens.profile

import com.briraren.presentation.definition.Base

object ProfileDef {

    interface IView : Base.IView

    interface IDataProvider: Base.IDataProvider {

        fun disconnect()

    }

    interface IPresenter : Base.IPresenter {

        fun disconnect()

    }

}
