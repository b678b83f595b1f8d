/*
 * Declares the job detail screen's contract as three nested interfaces. The view only renders what
 * it is pushed: refresh and loading flags, map state, the current job, the car connection state
 * and key download progress. It also receives route results as a DirectionCallback. The presenter
 * takes the user's actions (accept, decline, lock, unlock, download key, complete, edit or remove
 * found items) and exposes map locations and screen state. The data provider runs job and key
 * operations and reports job changes as a Flow of events.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.akexorcist.googledirection.DirectionCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.model.Capability
import com.briraren.app.core.model.FoundItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.TimingLeftType
import com.briraren.app.core.model.server.Parking
import com.briraren.app.ui.presentation.presenter.IKeyDataProvider
import com.briraren.app.ui.presentation.presenter.IKeyPresenter
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter
import kotlinx.coroutines.flow.Flow

interface JobDetailDef {
    interface IView : Base.IView, DirectionCallback {
        fun setRefreshing(refreshing: Boolean)

        fun hideProgress()

        fun updateLoadingState(loading: Boolean, mapLoading: Boolean)
        fun updateMapState(refreshing: Boolean, mapLoading: Boolean)

        fun showSnackMessage(message: JobDetailSnackMessage)

        fun updateJob(ji: JobInterface, mapReady: Boolean)

        fun updateConnectionState(visible: Boolean, plate: String?, state: ConnectionState)

        fun loadMap()

        /**
         * Shows the key download progress (percent) on the USE_KEY step; hideStep puts the step back.
         */
        fun showStep(stepProgressPercent: Int)
        fun hideStep()
    }

    /**
     * Also takes part in the key flow through IKeyPresenter, matched on the data side by
     * IKeyDataProvider.
     */
    interface IPresenter : JetpackPresenter, IKeyPresenter {
        fun refresh()
        fun onError(error: Throwable?)

        fun getMapFragment(): SupportMapFragment?
        val userLocation: LatLng?
        val destinationLocation: LatLng?
        fun isMapReady(): Boolean
        fun deleteNoteToOps()
        fun hideMap()

        fun showJobList()
        fun logAddressOpened()
        fun acceptJob()

        /**
         * The car model may be null, but the non-null return type means a String always comes
         * back.
         */
        fun getCarModelName(carModel: String?): String
        /**
         * Returns null when no parking is found for the id, and the id itself may be null.
         */
        fun findParking(parkingId: String?): Parking?

        fun showJobDetails(job: JobInterface)

        fun openMeet()
        fun showConfirmation()

        /**
         * StartInterventionBlock calls this with the new intervention's ref after the server has
         * created that intervention.
         */
        fun setJobId(bookingId: String)

        fun showErrorMessage(jobId: String, error: Throwable?)

        fun dismissDialog()

        fun getTimingLeft(job: JobInterface): TimingLeftType
        fun declineJob()

        fun addCapability(capability: Capability)
        val capabilities: List<Capability>

        fun getBookingId(): String

        fun showStep(step: Int)
        val currentStep: String?

        val foundItems: List<FoundItem>
        fun editFoundItem(foundItem: FoundItem)
        fun removeFoundItem(item: FoundItem)

        fun unlockCar()
        fun lockCar()
        fun downloadKey()
        fun completeJob()
        fun show()
    }

    /**
     * Runs the operations the presenter delegates, including the key download inherited from
     * IKeyDataProvider.
     */
    interface IDataProvider : Base.IDataProvider, IKeyDataProvider {
        fun refreshJobs()

        fun getCarModelName(carModel: String?): String
        fun findParking(parkingId: String?): Parking?

        fun startJob(ji: JobInterface)
        fun completeJob(ji: JobInterface)
        fun clearNoteToOps(job: JobInterface?)
        fun retrieveJob(id: String)

        fun downloadKey(savedJob: JobInterface?)

        fun isJobDeclined(ji: JobInterface?): Boolean

        /**
         * Job changes arrive as JobManager.JobEvent values, each wrapped in Event, for the
         * presenter to collect.
         */
        fun observeJobEvents(): Flow<Event<JobManager.JobEvent>>

        fun cancelJobRequest()
        fun declineJob(ji: JobInterface)

        fun deleteFoundItem(job: JobInterface?, item: FoundItem)

        fun openBookingPage(id: String)
    }
}
