/*
 * Declares the contracts for the lost-item picture screen: the view adds a message with an action
 * callback to the camera view contract, the presenter exposes the shared LostItemViewModel, and
 * the data provider only combines the base and picture contracts.
 */
package com.briraren.app.ui.presentation.screens.lostitem.takepicture

import com.briraren.app.ui.presentation.presenter.ITakePictureDataProvider
import com.briraren.app.ui.presentation.presenter.ITakePicturePresenter
import com.briraren.app.ui.presentation.presenter.ITakePictureViewProxy
import com.briraren.app.ui.presentation.screens.lostitem.LostItemViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

object LostItemTakePictureDef {

    interface IView : Base.IView, ITakePictureViewProxy {
        fun showMessage(message: String, onAction: () -> Unit)
    }

    interface IPresenter : JetpackPresenter, ITakePicturePresenter {
        /**
         * Narrowed to LostItemViewModel so the data provider can read jobId and lostItem from it
         * when naming the picture file.
         */
        override val viewModel: LostItemViewModel
    }

    interface IDataProvider : Base.IDataProvider, ITakePictureDataProvider
}
