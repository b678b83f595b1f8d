/*
 * Holds the delivery address and parking details entered for one job. validateDeliveryAddress
 * turns the address into a vehicle location, stores it on the job with the parking note, and saves
 * the job in the background. Setting jobId to a new value clears the parking details, so a new job
 * does not keep old values.
 */
package com.briraren.app.ui.presentation.screens.carlocation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.Locations
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.DeliveryAddress
import com.briraren.app.core.model.server.VehicleLocation
import com.briraren.app.core.util.CrashlyticsUtil
import kotlinx.coroutines.launch

class CarLocationViewModel(
    val jobManager: JobManager,
        locations: Locations
) : ViewModel() {

    /**
     * Looked up again from jobManager on every read, so it is null while jobId matches no job.
     */
    val job: JobInterface? get() = jobManager.findJob(jobId)

    var jobId: String = ""
        set(jobId) {
        // Assigning the same id keeps the parking details. deliveryAddress and parkingNote are not
        // reset on either path.
        if (field != jobId) {
            this.parkingFloor = null
            this.parkingSpot = null
            this.parkingZone = null
            this.parkingPhoto = null
            this.parkingComment = null
            field = jobId
        }
    }

    var deliveryAddress: DeliveryAddress? = null
    var parkingNote: String? = null

    // Extra details to locate the parked car; reset when the job changes.
    var parkingFloor: String? = null
    var parkingSpot: String? = null
    var parkingZone: String? = null
    var parkingPhoto: String? = null
    var parkingComment: String? = null

    fun validateDeliveryAddress(deliveryMode: DeliveryMode) {
        // The two address lines are joined with a newline. takeIf turns a location without a
        // position into null, which blocks the save below.
        val vehicleLocation = deliveryAddress?.let {
            VehicleLocation(
                address = it.formatLine1() + "\n" + it.formatLine2(),
                latitude = it.latitude,
                longitude = it.longitude
            ).takeIf(VehicleLocation::hasPosition)
        }
        val job = (this.job as? Convoy)
        // If the address is missing, has no position, or the job is missing or not a Convoy, the
        // error is logged and nothing is saved.
        if (vehicleLocation == null || job == null) {
            CrashlyticsUtil.recordException(Exception("Unable to save vehicleLocation($vehicleLocation) for job $jobId"))
            return
        }

        job.setEndLocation(vehicleLocation, parkingNote)
        // DropOff stores only the end location. Meet also sets the launched-meet flag before
        // saving.
        if (deliveryMode == DeliveryMode.Meet) {
            job.setLaunchedMeetProcess(true)
        }
        // The job is changed synchronously first, and only the save runs in viewModelScope. The
        // save is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            jobManager.updateJob(job)
        }
    }

    enum class DeliveryMode {
        DropOff,
        Meet
    }
}
