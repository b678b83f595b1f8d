/*
 * Drives a job detail screen: it holds the currently shown job, derives an ordered list of
 * capability states from that job's fields, and turns taps on those capabilities into navigation
 * or data provider calls. The constructor either renders a job it was given or asks the provider
 * to retrieve one, and showJobDetails then stores the job, refreshes the view and car connection,
 * and picks at most one snack prompt. Most other methods read the shared job field and return
 * early or fall back to empty values while it is null. Lock and unlock vibrate and call the
 * provider only when the car connection is ready, and lifecycle hooks cancel pending navigation
 * and re-request the booking after a pause.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.navigation.findNavController

import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.car.CarConnectorUtils
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.model.Capability
import com.briraren.app.core.model.CapabilityType
import com.briraren.app.core.model.FoundItem
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.TimingLeftType
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.Mission
import com.briraren.app.core.model.server.Parking
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.PlaceUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import com.briraren.app.ui.presentation.presenter.BaseKeyPresenter
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.util.VirtuoEmphasizeText
import com.virtuo.preparators.R

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter

import org.koin.core.component.inject
import org.koin.core.qualifier.StringQualifier

/**
 * The job constructor argument is only used during init; the job property itself is set solely
 * through showJobDetails, and jobId stays mutable so setJobId can retarget later calls.
 */
@AnalyticsLoggerAnnotation(tag = "detail_view")
class JobDetailPresenter(
    provider: JobDetailDef.IDataProvider,
    view: JobDetailDef.IView,
    fragment: Fragment,
    override val viewModel: JobDetailViewModel,
    private var jobId: String,
    job: JobInterface?
) : BaseKeyPresenter<JobDetailDef.IDataProvider, JobDetailDef.IView>(
    provider,
    view,
), JobDetailDef.IPresenter {

    /**
     * Null until showJobDetails first runs; getters such as plate, capabilities and foundItems
     * then yield empty values.
     */
    var job: JobInterface? = null
        private set
    /**
     * Baseline of the ALLOW_START state, captured on the first showJobDetails call so a later
     * change to done can be detected once.
     */
    private var startAllowed: Boolean = false
    /**
     * Set in onPause and consumed in onResume, so the booking page is requested again only after a
     * real pause.
     */
    private var needsRefresh: Boolean = false
    /**
     * Delayed navigation posted by showJobList, kept so back press and view destruction can cancel
     * it before it fires.
     */
    private var reportSentCallback: Runnable? = null

    private val vPreference by inject<VPreference>()
    /**
     * Resolved from the Koin scope "environmentScope" on first use, so nothing is looked up until
     * the first event is logged.
     */
    private val analyticsManager: AnalyticsManager by lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<AnalyticsManager>()
    }

    /**
     * Tied to the view model scope, so the event collection started in init ends when the view
     * model is cleared.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    /**
     * Held weakly so the presenter does not keep the map fragment alive; getMapFragment can return
     * null once it is gone.
     */
    private var mapFragment: WeakReference<SupportMapFragment>? = null

    init {
        (fragment.childFragmentManager.findFragmentById(R.id.mapFragment) as? SupportMapFragment)?.let {
            mapFragment = WeakReference<SupportMapFragment>(it)
        }

        (view as JobDetailViewProxy).loadMap()

        // Without a preloaded job the view shows a loading state and the provider is asked for it;
        // otherwise the given job is rendered at once.
        if (job == null) {
            view.updateLoadingState(true, true)
            view.setRefreshing(false)
            provider.retrieveJob(jobId)
        } else {
            showJobDetails(job)
        }


        // Events pass the filter only when they are JobUpdated for the current jobId and the held
        // job is active; while job is null, isActive == true is false, so nothing is collected.
        // jobId is read at each event, so setJobId changes what matches.
        coroutineScope.launch(Dispatchers.Main) {
            dataProvider.observeJobEvents()
                .filter {
                    // to refresh the job when job is updated and active
                    (it.content is JobManager.JobEvent.JobUpdated) &&
                            ((it.content as JobManager.JobEvent.JobUpdated).jobId == this@JobDetailPresenter.jobId) &&
                            (this@JobDetailPresenter.job?.isActive == true)
                }.collect {
                    VLog.e("Collect job event")
                    (it.getContentIfNotHandled() as? JobManager.JobEvent)?.let {
                        VLog.e("Refresh job from cache due to event")
                        dataProvider.openBookingPage(this@JobDetailPresenter.jobId)
                    }
                }

        }
    }

    override fun getStatusBarColorType(): BasePresenter.StatusBarColorType =
        BasePresenter.StatusBarColorType.ManualColoration

    override fun getStatusBarBackground(): Drawable? =
        ContextCompat.getDrawable(context, R.drawable.ugly_blue_gradient)

    /**
     * False when no job is held, when the job is not active, or when it is a Mission.
     */
    override fun isMapReady(): Boolean {
        return job !is Mission && job?.isActive == true
    }

    /**
     * Always returns false after cancelling the pending post-report navigation.
     */
    override fun handlesBackPress(): Boolean {
        view.getView().removeCallbacks(reportSentCallback)
        return false
    }

    /**
     * The callback is removed before super so the delayed navigation cannot run against a
     * destroyed view; the car connection is dropped last.
     */
    override fun onDestroyView() {
        view.getView().removeCallbacks(reportSentCallback)
        super.onDestroyView()
        dataProvider.disconnect()
    }

    override val currentStep: String?
        get() = job?.noteToOps
    override val foundItems: List<FoundItem>
        get() = job?.foundItems.orEmpty()

    /**
     * Ignores both arguments and always shows the same AcceptErrorMessage.
     */
    override fun showErrorMessage(jobId: String, error: Throwable?) {
        view.showSnackMessage(AcceptErrorMessage)
    }

    /**
     * Only forwards to cancelJobRequest; nothing is shown here.
     */
    override fun showConfirmation() {
        dataProvider.cancelJobRequest()
    }

    /**
     * Does nothing when the presenter has no activity.
     */
    override fun dismissDialog() {
        activity?.onBackPressed()
    }

    override fun completeJob() {
        val job = job ?: return
        dataProvider.completeJob(job)
    }

    /**
     * Vibration and the unlock request happen only with a ready connection, but the analytics
     * event below is logged either way.
     */
    override fun unlockCar() {
        if (dataProvider.isConnectionReady()) {
            val vibrator: Vibrator? = vibrator

            if (vibrator != null) {
                // On API 29 and up VibrationEffect is used; below that the array overload. Pattern
                // {0, 50} with repeat -1 means no delay, one 50 ms pulse, no repeat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(
                        VibrationEffect.createWaveform(
                            longArrayOf(0, 50),
                            -1
                        )
                    )
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(longArrayOf(0, 50), -1)
                }
            }

            // Whether ALLOW_START is done is passed along with the unlock request.
            dataProvider.unlockDoor(isAllowStartDone())

        }
        analyticsManager.logEvent(AnalyticsEvent.KeyOpenCar)

        // InterventionJobItem jobs are excluded, so the auto-navigation below applies only to
        // other job types with no damage reports and a ready connection.
        val currentJob = job?.takeIf { it !is InterventionJobItem }
        val nonTorreTixCapability =
            currentJob != null && currentJob.damageReports.isNullOrEmpty() && dataProvider.isConnectionReady()

        if (nonTorreTixCapability) {
            // Takes the first capability that is AVAILABLE or IN_PROGRESS and navigates only if
            // that one is DAMAGE_REPORT. Example: [USE_KEY DONE, DAMAGE_REPORT AVAILABLE]
            // navigates; [USE_KEY IN_PROGRESS, DAMAGE_REPORT ...] does not.
            capabilities.firstOrNull {
                val state = (it as? Capability.StatefulCapability)?.capabilityState
                state in listOf(
                    Capability.CapabilityState.AVAILABLE,
                    Capability.CapabilityState.IN_PROGRESS
                )
            }?.capabilityType.takeIf { it == CapabilityType.DAMAGE_REPORT }?.let {
                // This route passes jobId, while addCapability passes interventionRef for the same
                // destination.
                navigate(JobDetailFragmentDirections.actionToTorreTixFragment(jobId))
            }
        }
    }

    /**
     * Same gating as unlockCar, but the pattern {0, 50, 100, 50} gives two 50 ms pulses separated
     * by a 100 ms pause, and no allow-start flag is sent.
     */
    override fun lockCar() {
        if (dataProvider.isConnectionReady()) {
            val vibrator: Vibrator? = vibrator

            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    vibrator.vibrate(
                        VibrationEffect.createWaveform(
                            longArrayOf(0, 50, 100, 50),
                            -1
                        )
                    )
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(longArrayOf(0, 50, 100, 50), -1)
                }
            }
            dataProvider.lockDoor()
        }
        analyticsManager.logEvent(AnalyticsEvent.KeyCloseCar)
    }

    /**
     * Marks that the next resume must request the booking page again.
     */
    override fun onPause() {
        super.onPause()
        needsRefresh = true
    }

    /**
     * The first resume after creation does nothing here, because needsRefresh is only set by
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            needsRefresh = false
            dataProvider.openBookingPage(jobId)
        }
    }

    override fun removeFoundItem(item: FoundItem) {
        // The job is passed even when it is still null.
        dataProvider.deleteFoundItem(job, item)
    }

    /**
     * False when no ALLOW_START capability exists or no job is loaded. Each call rebuilds the
     * capability list through the capabilities getter.
     */
    fun isAllowStartDone():Boolean {
        return (capabilities.firstOrNull {
            it.capabilityType == CapabilityType.ALLOW_START
        } as? Capability.StatefulCapability)?.capabilityState == Capability.CapabilityState.DONE
    }

    /**
     * True only for a STARTED job whose USE_KEY is DONE and whose KEY_TO_BADGE is not DONE; a
     * missing KEY_TO_BADGE counts as not done, because its null state differs from DONE.
     */
    fun isKeyHandoverPending(): Boolean =
        job?.jobStatus == JobInterface.Status.STARTED
                && (capabilities.firstOrNull {
            it.capabilityType == CapabilityType.USE_KEY
        } as? Capability.StatefulCapability)?.capabilityState == Capability.CapabilityState.DONE
                && (capabilities.firstOrNull { it.capabilityType == CapabilityType.KEY_TO_BADGE } as? Capability.StatefulCapability)?.capabilityState != Capability.CapabilityState.DONE

    /**
     * Stateless capabilities are ignored, and an empty list gives false, so a job without stateful
     * capabilities is never "all done".
     */
    fun areAllCapabilitiesDone(): Boolean {
        return capabilities.filterIsInstance<Capability.StatefulCapability>()
            .mapNotNull { it.capabilityState }
            .run { isNotEmpty() && all { it == Capability.CapabilityState.DONE } }
    }

    /**
     * With a pending key handover the provider connects to the job and reconnects; in every other
     * case the view is told the car is not connected. Nothing happens without a job.
     */
    fun refreshCarConnection() {
        job?.let { jobItem ->
            when {
                isKeyHandoverPending() -> {
                    dataProvider.connectToJob(jobItem)
                    dataProvider.reconnect()
                }
                else -> {
                    view.updateConnectionState(
                        false,
                        jobItem.plate,
                        ConnectionState.NotConnected
                    )
                }
            }
        }
    }

    override fun showJobDetails(job: JobInterface) {
        // Checked before the assignment so only the very first job counts as new.
        val isNewJob = this.job == null
        this.job = job

        if (isNewJob) {
            startAllowed = isAllowStartDone()
        }

        // An accepted Mission triggers a back press, but the rest of this method still runs.
        if (job is Mission && job.missionStatus == Mission.Status.ACCEPTED) {
            activity?.onBackPressed()
        }
        view.updateLoadingState(false, false)
        view.updateJob(job, isNewJob)

        // enableStart fires only on the transition from not done to done. Example: first show with
        // ALLOW_START pending sets startAllowed false; a later update with it DONE calls
        // enableStart and sets startAllowed true; further updates skip it.
        if (isAllowStartDone() && !startAllowed) {
            startAllowed = isAllowStartDone()
            dataProvider.enableStart()
        }

        refreshCarConnection()

        // The first matching branch wins, so a missing or too-damaged car takes precedence over a
        // declined job. For an active, selectable, not completed job with a missing or too-damaged
        // car, the capabilities getter marks every stateful capability DONE, so the first branch
        // fires only if there are none; otherwise the third branch is checked.
        when {
            !areAllCapabilitiesDone() && (job.isCarMissing || job.isCarTooDamaged) -> {
                VLog.e("Job report is ready to send!")
                val message =
                    VirtuoEmphasizeText.create(context).apply {
                        setTextRes(R.string.job_end_call_to_action)
                        setEmphasized(false)
                    }.buildSpannable()

                view.showSnackMessage(SendReportAction(message))
            }
            // Reached only when the car is neither missing nor too damaged and not all
            // capabilities are done.
            !areAllCapabilitiesDone() && dataProvider.isJobDeclined(job) -> {
                VLog.e("Meet process can be started!")
                val message = context.getString(R.string.job_start_meet_process)
                view.showSnackMessage(DeliveryMeetAction(message))
            }
            // All capabilities done but no completion date recorded yet prompts sending the
            // report.
            areAllCapabilitiesDone() && this.job?.jobCompletionDate == null -> {
                VLog.e("Job report is ready to send!")
                val message =
                    VirtuoEmphasizeText.create(context).apply {
                        setTextRes(R.string.job_end_call_to_action)
                        setEmphasized(false)
                    }.buildSpannable()

                view.showSnackMessage(SendReportAction(message))
            }
            else -> {
            }
        }
    }

    override fun showJobList() {
        view.updateLoadingState(false, false)
        CrashlyticsUtil.log("Job($jobId) report has been sent!")
        val message =
            VirtuoEmphasizeText.create(context).apply {
                setTextRes(R.string.job_end_success)
                setEmphasized(false)
            }.buildSpannable()

        // The delayed navigation closes the detail screen through the activity's nav host; it is
        // skipped if the activity is gone by then.
        val callback = Runnable {
            activity?.findNavController(R.id.nav_host_fragment)
                ?.navigate(R.id.closeJobDetailFragment)
        }

        // Any earlier pending callback is cancelled first, so repeated calls leave exactly one
        // navigation scheduled, 2000 ms after the latest call.
        view.getView().removeCallbacks(reportSentCallback)
        reportSentCallback = callback
        view.getView().postDelayed(callback, 2000)

        view.showSnackMessage(ReportSent(message))
    }

    /**
     * Logs DetailJobSendReport before asking the provider to refresh jobs.
     */
    override fun refresh() {
        view.updateLoadingState(true, false)
        analyticsManager.logEvent(AnalyticsEvent.DetailJobSendReport)
        dataProvider.refreshJobs()
    }

    override fun addCapability(capability: Capability) {
        val capabilityType = capability.capabilityType

        // Only repeated damage reports get a suffix: with label "X", the first occurrence logs "X
        // start" and later ones "X end".
        val eventLabel = if (capability.capabilityType == CapabilityType.DAMAGE_REPORT && capability.hasMultipleOccurrences) {
            if (capability.isFirstOccurrence) {
                "${capability.capabilityType.label} start"
            } else {
                "${capability.capabilityType.label} end"
            }
        } else {
            capability.capabilityType.label
        }

        analyticsManager.logEvent(
            AnalyticsEvent.DetailJobCapability(capabilityName = eventLabel)
        )
        when (capabilityType) {
            CapabilityType.USE_KEY -> {
                dataProvider.downloadKey(job)
            }
            // Opening the damage report needs a ready car connection; otherwise a message is
            // shown. Returns without effect when no job is held.
            CapabilityType.DAMAGE_REPORT -> {
                val jobItem = job ?: return
                if (dataProvider.isConnectionReady()) {
                    navigate(JobDetailFragmentDirections.actionToTorreTixFragment(jobItem.interventionRef))
                } else {
                    view.showSnackMessage(
                        SimpleMessage(
                                context.getString(R.string.job_damage_report_not_connected_to_car_title)
                            ))
                }
            }
            CapabilityType.LOCATION -> {
                val jobItem = job ?: return

                // Routing: a fallback location with an address goes to the drop-off delivery
                // screen; a fallback without an address, or no fallback at all (using
                // jobLocation), looks up a parking, which leads to the airport screen if it has
                // airport spots and to the parking screen otherwise.
                val destination = jobItem.fallbackLocation
                val directions = if (destination != null) {
                    if (destination.address != null) {
                        JobDetailFragmentDirections
                            .ActionJobDetailFragmentToCarLocationDelivery(jobId, CarLocationViewModel.DeliveryMode.DropOff)
                    } else {
                        dataProvider.findParking(destination.locationId)?.let {
                            if (it.hasAirportSpots()) {
                                JobDetailFragmentDirections.ActionJobDetailFragmentToCarLocationAirport(jobId)
                            } else {
                                JobDetailFragmentDirections.ActionJobDetailFragmentToCarLocationParking(jobId)
                            }
                        }
                    }
                } else {
                    dataProvider.findParking(jobItem.jobLocation?.locationId)?.let {
                        if (it.hasAirportSpots()) {
                            JobDetailFragmentDirections.ActionJobDetailFragmentToCarLocationAirport(jobId)
                        } else {
                            JobDetailFragmentDirections.ActionJobDetailFragmentToCarLocationParking(jobId)
                        }
                    }
                }
                // When no parking is found, directions is null and nothing is navigated to.
                directions?.let { navigate(it) }
            }
            CapabilityType.KEY_TO_BADGE -> {
                navigate(JobDetailFragmentDirections.ActionJobDetailFragmentToTransferKeyToBadge(jobId))
            }
            CapabilityType.CHECKLIST -> {
                navigate(JobDetailFragmentDirections.ActionJobDetailFragmentToChecklist(jobId))
            }
            CapabilityType.ADD_A_NOTE -> {
                navigate(JobDetailFragmentDirections.ActionJobDetailFragmentToNoteToOps(jobId))
            }
            CapabilityType.DECLARE_LOST_ITEM -> {
                navigate(JobDetailFragmentDirections.ActionJobDetailFragmentToLostItemTakePicture(jobId, null))
            }
            CapabilityType.REPORT_AN_ISSUE -> {
                navigate(JobDetailFragmentDirections.ActionJobDetailFragmentToReportAnIssue(jobId))
            }

            else -> Unit //Do nothing
        }
    }

    override fun getBookingId(): String = jobId

    override fun downloadKey() {
        dataProvider.downloadKey(job)
    }

    override fun getCarModelName(carModel: String?): String {
        return dataProvider.getCarModelName(carModel)
    }

    override val destinationLocation: LatLng?
        get() {
            // Resolution order: stored coordinates, then a geocoded non-blank address, then the
            // coordinates of the parking matching locationId. The activity must be attached when
            // the address path is reached, or the !! throws.
            val location = job?.fallbackLocation
            return location?.latLng
                ?: location?.address?.takeIf { it.isNotBlank() }?.let {
                    PlaceUtil.geocodeAddress(activity!!, it)
                }
                ?: findParking(location?.locationId)?.let { LatLng(it.lat, it.lon) }
        }

    override fun getMapFragment(): SupportMapFragment? {
        return mapFragment?.get()
    }

    override fun getTimingLeft(job: JobInterface): TimingLeftType =
        when (job.scheduledDate?.minusSeconds(7200)?.isBeforeNow) {
            true -> TimingLeftType.PAST
            else -> TimingLeftType.classify(job)
        }

    /**
     * Nothing is logged or declined when no job is held.
     */
    override fun declineJob() {
        val job = job ?: return
        analyticsManager.logEvent(AnalyticsEvent.DetailJobRefuse)
        dataProvider.declineJob(job)
    }

    /**
     * Always asks the provider for the job again by the current jobId.
     */
    override fun show() {
        dataProvider.retrieveJob(jobId)
    }

    override fun hideMap() {
        view.updateLoadingState(false, true)
        view.updateMapState(true, true)
    }

    override fun openMeet() {
        navigate(JobDetailFragmentDirections.ActionJobDetailFragmentToCarLocationMeet(jobId))
    }

    /**
     * Changes the id used by later provider calls, navigation arguments and the event filter in
     * init.
     */
    override fun setJobId(bookingId: String) {
        jobId = bookingId
    }

    override fun logAddressOpened() {
        analyticsManager.logEvent(AnalyticsEvent.DetailJobAddressOpen)
    }

    /**
     * The progress view is hidden before the start request is sent.
     */
    override fun acceptJob() {
        val job = job ?: return
        analyticsManager.logEvent(AnalyticsEvent.DetailJobAccept)
        view.hideProgress()
        dataProvider.startJob(job)
    }

    /**
     * The map and loading states are changed before the provider clears the note.
     */
    override fun deleteNoteToOps() {
        view.updateMapState(false, true)
        view.updateLoadingState(true, true)
        dataProvider.clearNoteToOps(job)
    }

    override fun showStep(step: Int) {
        view.showStep(step)

        // Only step 100 also refreshes the car connection; every other step is just forwarded to
        // the view.
        if (step == 100) {
            refreshCarConnection()
        }
    }

    override fun onError(error: Throwable?) {
        val job = job

        // With no job loaded, the error state covers the whole screen, which is what the second
        // flag mirrors.
        view.updateLoadingState(false, job == null)
        view.setRefreshing(false)
        CrashlyticsUtil.logException(error)

        // The message comes from an API exception found in the error when there is one, otherwise
        // from the generic unexpected_error string.
        var message: String? = error?.findApiException()?.message
        if (message == null) {
            message = context.getString(R.string.unexpected_error)
        }

        view.showSnackMessage(SimpleErrorMessage(message, job == null))
        // Key download failures are additionally logged as capability errors carrying the shown
        // message.
        if (error is DownloadKeyException) {
            analyticsManager.logEvent(
                AnalyticsEvent.DetailJobCapabilityError(errorMessage = message)
            )
        }
    }

    /**
     * Rebuilt on every access from the current job; stateful capabilities come first in their
     * original order, followed by the note and issue ones as stateless entries.
     */
    override val capabilities: List<Capability>
        get() {
            val preferences = vPreference
            val job = job ?: return emptyList()
            VLog.e("Getting capability states for job(${job.interventionRef})")
            val rawCapabilities = job.capabilities

            val stateLessCapabilities = rawCapabilities
                .filter { it.isNoteOrIssue() }
                .map { Capability.StatelessCapability(it) }

            val selectableCapabilities = rawCapabilities
                .filterNot { it.isNoteOrIssue() }

            // Marks types listed more than once. Example: [DAMAGE_REPORT, USE_KEY, DAMAGE_REPORT]
            // gives DAMAGE_REPORT true and USE_KEY false.
            val duplicateOccurrences: Map<CapabilityType, Boolean> =
                selectableCapabilities.groupingBy { it }.eachCount().mapValues { it.value > 1 }
            val capabilities = mutableListOf<Capability>()

            selectableCapabilities.forEach {
                val isDuplicateOccurrence = duplicateOccurrences[it] ?: false
                // An entry is a first occurrence when its type is unique or has not yet been added
                // to the list built so far.
                val firstOccurrence = when {
                    !isDuplicateOccurrence -> true
                    capabilities.none { c ->
                        c.capabilityType == it
                    } -> true
                    else -> false
                }
                // compute capability state depending on capability type,
                // parent job status and previous capability state
                val previousCapability =
                    capabilities.lastOrNull() as? Capability.StatefulCapability
                // Each capability depends on the one before it: only when the previous one is
                // DONE, or there is none, is its own state computed; otherwise it is
                // NOT_YET_AVAILABLE, forming a chain.
                val previousState = previousCapability?.capabilityState
                // The guards are tried in order: completed jobs are all DONE, inactive or
                // unselectable ones all NOT_YET_AVAILABLE, and a missing or too-damaged car or a
                // launched meet process marks everything DONE.
                val state = when {
                    // do not try to compute capability status for other non-relevant statuses
                    job.isCompleted -> Capability.CapabilityState.DONE
                    !job.isActive || job.isSelectable.not() -> Capability.CapabilityState.NOT_YET_AVAILABLE
                    job.isCarTooDamaged || job.isCarMissing -> Capability.CapabilityState.DONE
                    job is Convoy && job.isLaunchedMeetProcess() -> Capability.CapabilityState.DONE
                    (previousState == null || previousState == Capability.CapabilityState.DONE) -> {
                        when (it) {
                            CapabilityType.DAMAGE_REPORT -> {
                                // True for the first DAMAGE_REPORT entry, which is how the start
                                // and end occurrences are told apart.
                                val showStartTag =
                                    capabilities.none { cap -> cap.capabilityType == CapabilityType.DAMAGE_REPORT }

                                if (job is InterventionJobItem) {
                                    val report = job.damageReports.orEmpty()

                                    if (report.isNotEmpty()) {
                                        Capability.CapabilityState.DONE
                                    } else {
                                        Capability.CapabilityState.AVAILABLE
                                    }
                                } else if (job is Convoy) {
                                    val report2 = job.damageReports.orEmpty()

                                    // For a Convoy the report count decides: with 0 the start is
                                    // AVAILABLE; with 1 the start is DONE and the end AVAILABLE;
                                    // with 2 both are DONE; with more than 2 NOT_YET_AVAILABLE. An
                                    // end entry after an unfinished start never gets here, because
                                    // of the chain rule.
                                    when (report2.size) {
                                        0 -> if (showStartTag) Capability.CapabilityState.AVAILABLE else Capability.CapabilityState.NOT_YET_AVAILABLE
                                        1 -> if (showStartTag) Capability.CapabilityState.DONE else Capability.CapabilityState.AVAILABLE
                                        2 -> Capability.CapabilityState.DONE
                                        else -> Capability.CapabilityState.NOT_YET_AVAILABLE
                                    }
                                } else {
                                    Capability.CapabilityState.NOT_YET_AVAILABLE
                                }
                            }
                            // Cancelable jobs count the key as done; with no key id it is
                            // AVAILABLE; a key stored in preferences is DONE; otherwise
                            // IN_PROGRESS.
                            CapabilityType.USE_KEY -> {
                                val keyId = job.key
                                when {
                                    job.isCancelable -> Capability.CapabilityState.DONE
                                    keyId == null -> Capability.CapabilityState.AVAILABLE
                                    CarConnectorUtils.isKeyStored(preferences, keyId) -> Capability.CapabilityState.DONE
                                    else -> Capability.CapabilityState.IN_PROGRESS
                                }
                            }
                            CapabilityType.KEY_TO_BADGE -> {
                                if (job.isCancelable) {
                                    Capability.CapabilityState.DONE
                                } else {
                                    Capability.CapabilityState.AVAILABLE
                                }
                            }
                            // Only an InterventionJobItem with its checklist done reaches DONE;
                            // other job types stay AVAILABLE.
                            CapabilityType.CHECKLIST -> when {
                                (job as? InterventionJobItem)?.isChecklistDone == true -> Capability.CapabilityState.DONE
                                else -> Capability.CapabilityState.AVAILABLE
                            }
                            CapabilityType.LOCATION -> {
                                // Done once an end vehicle location has been recorded.
                                if (job.endVehicleLocation == null)
                                    Capability.CapabilityState.AVAILABLE
                                else
                                    Capability.CapabilityState.DONE
                            }
                            // ALLOW_START is always DONE once the chain reaches it.
                            CapabilityType.ALLOW_START -> Capability.CapabilityState.DONE
                            else -> Capability.CapabilityState.NOT_YET_AVAILABLE
                        }
                    }
                    else -> Capability.CapabilityState.NOT_YET_AVAILABLE
                }
                capabilities += Capability.StatefulCapability(
                    capabilityType = it,
                    capabilityState = state,
                    hasMultipleOccurrences = isDuplicateOccurrence,
                    isFirstOccurrence = firstOccurrence
                )
            }

            return capabilities + stateLessCapabilities
        }


    override fun editFoundItem(foundItem: FoundItem) {
        navigate(JobDetailFragmentDirections.ActionJobDetailFragmentToLostItemNote(jobId, foundItem))
    }

    override val userLocation: LatLng?
        get() {
            // Same resolution order as destinationLocation, applied to jobLocation instead of
            // fallbackLocation.
            val location = job?.jobLocation
            return location?.latLng
                ?: location?.address?.takeIf { it.isNotBlank() }?.let {
                    PlaceUtil.geocodeAddress(activity!!, it)
                }
                ?: findParking(location?.locationId)?.let { LatLng(it.lat, it.lon) }
        }

    override fun findParking(parkingId: String?): Parking? {
        return dataProvider.findParking(parkingId)
    }

    override val plate: String
        get() = job?.plate.orEmpty()
}
