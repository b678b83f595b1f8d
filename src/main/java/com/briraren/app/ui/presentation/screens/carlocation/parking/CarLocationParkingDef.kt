/*
 * Declares the contract between the parking screen's presenter, view and data provider; the
 * presenter owns the shared view model and receives the three entered values on save.
 */
package com.briraren.app.ui.presentation.screens.carlocation.parking

import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface CarLocationParkingDef {
    interface IPresenter : JetpackPresenter {
        override val viewModel: CarLocationViewModel
        fun saveLocation(
            comments: String,
            photo: String,
            zone: String?,
        )
        fun close()
    }

    interface IView : Base.IView {
        fun onDestroyView()
    }

    interface IDataProvider : Base.IDataProvider
}
