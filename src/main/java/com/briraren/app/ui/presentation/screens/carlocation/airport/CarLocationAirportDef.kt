/*
 * Declares the contract for the airport car-location screen, where the presenter shares a
 * CarLocationViewModel, receives the picked floor and optional spot, and handles close requests.
 */
package com.briraren.app.ui.presentation.screens.carlocation.airport

import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface CarLocationAirportDef {

    interface IDataProvider : Base.IDataProvider

    interface IView : Base.IView

    interface IPresenter : JetpackPresenter {

        override val viewModel: CarLocationViewModel

        fun confirmLocation(parkingFloor: String, parkingSpot: String?)

        fun close()

    }

}
