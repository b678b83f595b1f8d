/*
 * Drives the parking-location screen: on creation it stores the job id, asks the data provider for
 * the job's parking and shows the aisle field only when that parking has airport spots. Saving
 * copies the entered values into the shared view model, stores a VehicleLocation on the job when
 * it has a position, starts validation and pops back to the job detail screen. Leaving by back
 * press instead clears the parking fields unless airport spots were found.
 */
package com.briraren.app.ui.presentation.screens.carlocation.parking

import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.VehicleLocation
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.virtuo.preparators.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@AnalyticsLoggerAnnotation(tag = "localisation_car")
class CarLocationParkingPresenter(dataProvider: CarLocationParkingDef.IDataProvider, view: CarLocationParkingDef.IView, override val viewModel: CarLocationViewModel, jobId: String) :
    CarLocationParkingDef.IPresenter,
    BasePresenter<CarLocationParkingDef.IDataProvider, CarLocationParkingDef.IView>(dataProvider, view) {
    private val resetOnExit: Boolean

    //region CONSTRUCTOR
    init {
        // Set before the parking lookup below, which reads viewModel.job.
        viewModel.jobId = jobId

        // Requires the concrete provider and view proxy, and any other implementation fails these
        // casts. A parking that is not found gives false, so resetOnExit becomes true.
        val parking = (dataProvider as CarLocationParkingDataProvider).findParkingForJob()
        val hasAirportSpots = parking?.hasAirportSpots() ?: false
        resetOnExit = !hasAirportSpots
        (view as CarLocationParkingViewProxy).setAisleVisible(hasAirportSpots)
    }
    //endregion

    //region COROUTINES
    private var scope = viewModel.viewModelScope
    override var coroutineScope: CoroutineScope
        get() = scope
        set(value) {scope = value}
    //endregion

    override fun handlesBackPress(): Boolean {
        if (resetOnExit) {
            with(viewModel) {
                jobId = ""
                parkingFloor = null
                parkingSpot = null
                parkingZone = null
                parkingPhoto = null
                parkingComment = null
            }
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view.onDestroyView()
    }

    override fun close() {
        activity?.onBackPressed()
    }

    override fun saveLocation(comments: String, photo: String, zone: String?) {

        with(viewModel) {
            parkingPhoto = photo
            parkingComment = comments
            parkingZone = zone
        }

        val job: JobInterface? = viewModel.job
        if (job != null) {
            // Only a valid location is stored on the job
            VehicleLocation(viewModel.parkingZone, viewModel.parkingComment, viewModel.parkingPhoto, viewModel.parkingFloor, viewModel.parkingSpot)
                .takeIf { it.hasPosition() }
                ?.let { vehicleLocation ->
                    job.setEndLocation(vehicleLocation, null)
                    // Launched in the view-model scope so the work is tied to the activity-shared
                    // view model, which stays alive after the pop below.
                    viewModel.viewModelScope.launch { job.validateParkingLocation(viewModel) }
                } ?: CrashlyticsUtil.recordException(Exception("Unable to save vehicleLocation for job ${job.interventionRef}"))
        }

        // Runs whether or not a job was present or a location was stored.
        popBackTo(R.id.jobDetailFragment)
    }

}
