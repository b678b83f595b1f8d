/*
 * Declares the contracts for the damage photo screen: the data provider adds nothing to the
 * picture provider contract, the view adds an error snackbar with a retry action, and the
 * presenter exposes the shared TorreTix view model and the global zone it was given.
 */
package com.briraren.app.ui.presentation.screens.newdamage.takepicture

import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.ui.presentation.presenter.ITakePictureDataProvider
import com.briraren.app.ui.presentation.presenter.ITakePicturePresenter
import com.briraren.app.ui.presentation.presenter.ITakePictureViewProxy
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface DamageTakePictureDef {

    interface IDataProvider : Base.IDataProvider, ITakePictureDataProvider

    interface IView : Base.IView, ITakePictureViewProxy {
        fun showSnackMessage(msg: String, onRetry: () -> Unit)
    }

    interface IPresenter : JetpackPresenter, ITakePicturePresenter {
        override val viewModel: TorreTixViewModel
        val globalZone: DamageZone.DamageGlobalZone
    }
}
