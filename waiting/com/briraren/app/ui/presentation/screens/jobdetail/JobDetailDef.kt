package com.briraren.app.ui.presentation.screens.jobdetail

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

/**
 * Contract between the job detail view, its presenter and its data provider.
 */
interface JobDetailDef {
    interface IView : Base.IView {
        fun setRefreshing(refreshing: Boolean)

        fun showProgress()
        fun hideProgress()

        fun updateButtons(showMainButton: Boolean, showDeclineButton: Boolean)
        fun updateMapState(visible: Boolean, mapReady: Boolean)

        fun showSnackMessage(message: JobDetailSnackMessage)

        fun updateJob(job: JobInterface, isInHistory: Boolean)

        fun updateConnectionState(
            isConnected: Boolean,
            connectionType: String?,
            connectionState: ConnectionState
        )
        /**
         * The view takes the step as an Int, while the presenter exposes currentStep as a nullable
         * String.
         */
        fun showStep(step: Int)
    }

    interface IPresenter : JetpackPresenter, IKeyPresenter {
        fun refresh()
        fun onError(error: Throwable?)

        val mapFragment: SupportMapFragment?
        val userLocation: LatLng?
        val destinationLocation: LatLng?
        fun isMapReady(): Boolean
        fun showMap()
        fun hideMap()

        fun showJobList()
        fun showLoadingIndicator()
        fun hideLoadingIndicator()

        /**
         * The key may be null, yet a non-null String must always be returned.
         */
        fun getLocalizedText(key: String?): String
        /**
         * Both the key and the result are nullable, so callers must handle a missing parking.
         */
        fun findParking(key: String?): Parking?

        fun showJobDetails(job: JobInterface)

        fun showParkingInfo()
        fun showConfirmation()

        fun showBookingId(bookingId: String)

        fun showErrorMessage(errorKey: String, throwable: Throwable?)

        fun dismissDialog()
        fun showTutorial()

        fun getTimingLeft(returnJobItem: JobInterface): TimingLeftType
        fun showCapabilities()

        fun addCapability(capability: Capability)
        /**
         * Exposed as a mutable list, so callers can change the presenter's capabilities directly.
         */
        val capabilities: MutableList<Capability>

        val bookingId: String

        fun showStep(step: Int)
        val currentStep: String?

        val foundItems: MutableList<FoundItem>
        fun removeFoundItem(foundItem: FoundItem)
        fun showFoundItem(item: FoundItem)
    }

    interface IDataProvider : Base.IDataProvider, IKeyDataProvider {
        fun refreshJobs()

        fun getLocalizedText(key: String?): String
        fun findParking(key: String?): Parking?

        fun startJob(job: JobInterface)
        fun completeJob(job: JobInterface)
        fun removeJobById(id: String)

        /**
         * The job may be null, and implementations must accept that.
         */
        fun updatePresenterWithAcceptedJob(job: JobInterface?)
        fun updatePresenterWithDeclinedJob(job: JobInterface?)

        /**
         * A null job must be accepted and still yield a Boolean answer.
         */
        fun isJobDeclined(jobInterface: JobInterface?): Boolean

        /**
         * Job events arrive wrapped in Event objects.
         */
        fun observeJobEvents(): Flow<Event<JobManager.JobEvent>>

        fun cancelJobRequest()
        fun finishJob(jobInterface: JobInterface)

        fun attachFoundItem(jobInterface: JobInterface?, item: FoundItem)

        fun openBookingPage(bookingId: String)
    }
}
