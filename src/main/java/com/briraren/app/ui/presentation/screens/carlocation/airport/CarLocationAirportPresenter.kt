/*
 * Drives the airport car-location step against the shared view model. On creation it stores the
 * job id and shows the terminal and parking choices, or goes back if the job's parking has no
 * terminals. Confirming writes floor and spot to the view model and then navigates to the parking
 * screen with the same job id. Back clears the stored job id and every parking field.
 */
package com.briraren.app.ui.presentation.screens.carlocation.airport

import androidx.lifecycle.viewModelScope
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import kotlinx.coroutines.CoroutineScope

class CarLocationAirportPresenter(
    dataProvider: CarLocationAirportDef.IDataProvider,
    viewProxy: CarLocationAirportDef.IView,
    override val viewModel: CarLocationViewModel,
    val jobId: String
) : BasePresenter<CarLocationAirportDef.IDataProvider, CarLocationAirportDef.IView>(dataProvider, viewProxy), CarLocationAirportDef.IPresenter {

    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    init {
        viewModel.jobId = jobId
        // These casts tie the presenter to the concrete data provider and view proxy, because the
        // interfaces declare neither list.
        val terminals = (dataProvider as CarLocationAirportDataProvider).terminals
        if (terminals.isNotEmpty()) {
            (viewProxy as CarLocationAirportViewProxy).showLocations(terminals, dataProvider.parkings)
        } else {
            activity?.onBackPressed()
        }
    }

    /**
     * Always returns false so the default back handling still runs, but first it clears the job id
     * and all five parking fields.
     */
    override fun handlesBackPress(): Boolean = false.also {
        viewModel.jobId = ""
        viewModel.run { parkingFloor = null; parkingSpot = null; parkingZone = null; parkingPhoto = null; parkingComment = null }
    }

    override fun confirmLocation(parkingFloor: String, parkingSpot: String?) = viewModel.run {
        this.parkingFloor = parkingFloor
        this.parkingSpot = parkingSpot
    }.also {
        navigate(CarLocationAirportFragmentDirections.ActionCarLocationAirportToCarLocationParking(jobId))
    }

    override fun close() = activity?.onBackPressed() ?: Unit

}
