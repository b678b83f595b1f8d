/*
 * Backs a job detail screen: every action launches on the presenter's coroutine scope and reports
 * results through presenter callbacks such as showJobDetails, showJobList, showStep and onError.
 * Managers and services come lazily from two Koin scopes, so nothing is resolved until a property
 * is first read. Jobs are looked up by the presenter's booking id, changed in memory, then
 * persisted through the job manager. Ending a job sends its inspection data and marks it DONE.
 * Completing a job downloads its key and then its damage pictures, reporting progress as it goes.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.AsyncImageManager
import com.briraren.app.core.manager.AsyncInspectionSender
import com.briraren.app.core.manager.ConfigurationLoader
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.Locations
import com.briraren.app.core.manager.Vehicles
import com.briraren.app.core.manager.car.FuelUnit
import com.briraren.app.core.manager.car.MileageUnit
import com.briraren.app.core.model.CapabilityType
import com.briraren.app.core.model.EndConvoyRequest
import com.briraren.app.core.model.FoundItem
import com.briraren.app.core.model.InspectionStatusRequest
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.RemoteConfiguration
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.model.server.Init
import com.briraren.app.core.model.server.Parking
import com.briraren.app.core.model.server.Vehicle
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.ConvoyerService
import com.briraren.app.core.net.request.MissionService
import com.briraren.app.core.net.request.InitService
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.presenter.BaseKeyDataProvider
import com.briraren.app.ui.util.PicassoLoader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.koin.core.qualifier.named
import java.io.File
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Each override runs its work asynchronously, so callers get results only through the presenter
 * and never through return values, apart from the small lookups that return directly.
 */
class JobDetailDataProvider : BaseKeyDataProvider<JobDetailDef.IPresenter>(), JobDetailDef.IDataProvider {

    /**
     * Set to true only after cancelJobRequest has applied a freshly fetched init.
     */
    private var initialized = false

    private val vehicles: Vehicles by injectFromEnvironmentScope()
    private val locations: Locations by injectFromEnvironmentScope()
    internal val jobManager: JobManager by injectFromUserScope()
    internal val restServiceProvider: RestServiceProvider by injectFromEnvironmentScope()
    private val configurationLoader: ConfigurationLoader by injectFromEnvironmentScope()
    internal val deviceManager: DeviceManager by injectFromEnvironmentScope()
    private val inspectionSender: AsyncInspectionSender by injectFromUserScope()
    private val imageManager: AsyncImageManager by injectFromUserScope()
    internal val environmentDependency: PicassoLoader by injectFromEnvironmentScope()

    /**
     * The scope is looked up or created by its fixed id on first access, so every user-scope
     * property shares the same scope instance.
     */
    private inline fun <reified T : Any> injectFromUserScope() =
        lazy { getKoin().getOrCreateScope("userScope", named("User")).get<T>() }

    /**
     * Same pattern as the user scope, but bound to the "environmentScope" id with the
     * "Environment" qualifier.
     */
    private inline fun <reified T : Any> injectFromEnvironmentScope() =
        lazy { getKoin().getOrCreateScope("environmentScope", named("Environment")).get<T>() }

    /**
     * This is a getter rather than a stored value, so the provider is asked for the service on
     * every read.
     */
    internal val convoyerService: ConvoyerService
        get() = restServiceProvider.getService(ConvoyerService::class.java)

    /**
     * Resolved on each access, like convoyerService.
     */
    internal val missionService: MissionService
        get() = restServiceProvider.getService(MissionService::class.java)

    // True once the meeting time minus the configured delay has been reached for a delivery with inspections
    override fun isJobDeclined(ji: JobInterface?): Boolean {
        // Only a Convoy in the DELIVERY category with at least one damage report qualifies. Any
        // other job, and null, gives false.
        val convoy = (ji as? Convoy)?.takeIf {
            it.categoryType == Convoy.Category.DELIVERY && !it.damageReports.isNullOrEmpty()
        }
        // Example: with endDateTime at 10:00 and a configured value of 600 seconds, this returns
        // true from 09:50 onward.
        return convoy != null && convoy.endDateTime
            .minusSeconds(featureManager.getLongValue(RemoteConfiguration.LongValue.TimeBeforeMeetProcessInSeconds).toInt())
            .isBeforeNow
    }

    override fun deleteFoundItem(job: JobInterface?, item: FoundItem) {
        if (job == null)
            return

        // The item is removed in memory at once. A null list stays null.
        job.foundItems = job.foundItems?.minus(item)
        // The job is saved before the picture is deleted. A failed file deletion is only logged
        // and never reaches the presenter.
        presenter.coroutineScope.launch(Dispatchers.IO) {
            jobManager.updateJob(job, false)
            try {
                item.imagePath?.let { path -> File(path).delete() }
            } catch (e: Exception) {
                CrashlyticsUtil.logException(Exception("Unable to delete lost item picture", e))
            }
        }
    }

    override fun downloadKey(savedJob: JobInterface?) {
        presenter.coroutineScope.launch {
            try {
                downloadKeyStep(savedJob)
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancelling the scope still stops the coroutine
                // instead of being shown as an error.
                if (e is CancellationException) throw e
                presenter.onError(e)
            }
        }
    }

    override fun declineJob(ji: JobInterface) {
        presenter.coroutineScope.launch {
            try {
                jobManager.decline(ji)
            } catch (e: Exception) {
                presenter.onError(e)
            }
        }
    }

    override fun openBookingPage(id: String) {
        presenter.coroutineScope.launch {
            try {
                // If no job is stored under the id, nothing is shown and no error is reported.
                jobManager.findJob(id)?.let {
                    presenter.showJobDetails(it)
                }
            } catch (e: Exception) {
                presenter.onError(e)
            }
        }
    }

    override fun clearNoteToOps(job: JobInterface?) {
        if (job == null)
            return

        // The note is cleared in memory first, then the job is saved.
        job.noteToOps = null
        presenter.coroutineScope.launch {
            jobManager.updateJob(job, false)
        }
    }

    override fun onConnectionChanged() {
        // Runs only when both a stored job for the current booking and vehicle data are present.
        // Otherwise nothing happens.
        jobManager.findJob(presenter.getBookingId())?.let { ji ->
            vehicleData?.let { data ->
                val currentMileage = (when (data.odometerUnit) {
                    MileageUnit.KM -> data.mileageCurrent
                    // Miles are converted to km and then rounded. Example: 100 miles gives
                    // 160.934, which becomes 161. Any other unit gives 0.
                    MileageUnit.MILES -> data.mileageCurrent * 1.60934f
                    else -> 0.0f
                }.roundToInt().toLong()).toInt()
                // A model that cannot be found, or that is not a Vehicle, gives a tank of 0, which
                // forces the litre and gallon fuel ratios to 0.
                val tank = (this.vehicles.getItem(ji.carModel) as? Vehicle)?.tankCapacity ?: 0
                // The result is a fraction of a full tank. For example, 60 percent gives 0.6, and
                // 30 L in a 50 L tank also gives 0.6.
                val currentFuel = when (data.fuelUnit) {
                    FuelUnit.PERCENTAGE -> {
                        data.energyCurrent / 100f
                    }
                    FuelUnit.LITER -> {
                        if (tank == 0)
                            0.0f
                        else
                            data.energyCurrent / tank.toFloat()
                    }
                    FuelUnit.GALLON -> { // convert gallons to liters
                        // Example: 10 gallons is 37.85 L, and in a 50 L tank that gives about
                        // 0.757.
                        val v = data.energyCurrent * 3.78541f
                        if (tank == 0)
                            0.0f
                        else
                            v / tank.toFloat()
                    }
                }

                ji.run {
                    // The fuel fraction is capped at 1.0, though a lower bound is not applied. The
                    // job is saved only when updateInterventionData reports a change.
                    if (updateInterventionData(
                            currentMileage.toLong(),
                            min(
                                1.0f,
                                currentFuel
                            )
                        )
                    ) {
                        presenter.coroutineScope.launch {
                            jobManager.updateJob(ji, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string, not null, when the model is unknown.
     */
    override fun getCarModelName(carModel: String?): String =
        (this.vehicles.getItem(carModel) as? Vehicle)?.model ?: ""

    override fun findParking(parkingId: String?): Parking? =
        if (parkingId == null) null else this.locations.findParking(parkingId)

    /**
     * Fetches Init on the IO dispatcher, bypassing the cache, and applies it with the flag set to
     * true. It then reconnects. Any failure along the way goes to presenter.onError.
     */
    override fun cancelJobRequest() {
        presenter.coroutineScope.launch {
            CrashlyticsUtil.log("Force refresh init")
            try {
                val init: Init? = withContext(Dispatchers.IO) {
                    restServiceProvider.getService(InitService::class.java).getWithoutCache()
                }
                configurationLoader.applyInit(init, true)
                initialized = true
                reconnect()
            } catch (e: Exception) {
                presenter.onError(e)
            }
        }
    }

    /**
     * Returns the job manager's event flow as is, so collectors see the same events as the job
     * manager.
     */
    override fun observeJobEvents(): Flow<Event<JobManager.JobEvent>> = jobManager.events

    override fun refreshJobs() {
        // Sends a stored job's end report, then closes the job. If any send or build step throws,
        // control skips to onError, and the job is neither marked DONE nor saved.
        presenter.coroutineScope.launch(Dispatchers.Main) {
            val savedJob = jobManager.findJob(presenter.getBookingId())
            savedJob?.let { job ->
                CrashlyticsUtil.log("Sending end report for jobId=" + job.id)
                try {
                    when (job) {
                        is Convoy -> {
                            // Each damage report is sent unless the preferences already hold true
                            // under its key.
                            job.damageReports.takeIf { !it.isNullOrEmpty() }
                                ?.filter { request ->
                                    !inspectionSender.preferences.getBoolean(inspectionSender.keyOf(request), false)
                                }
                                ?.forEach { request -> sendInspection(request) }

                            // One request covers all found items. It is built only when the list
                            // is not empty, and skipped if the sender says it was already sent.
                            job.takeIf { !it.foundItems.isNullOrEmpty() }
                                ?.let { convoy -> InspectionStatusRequest.Builder.fromJobInterface(convoy) }
                                ?.takeIf { request -> !inspectionSender.isSent(request) }
                                ?.let { request -> sendInspection(request) }

                            // The end-of-convoy update goes to the server only when the job lacks
                            // the KEY_TO_BADGE capability.
                            if (job.capabilities.none { it == CapabilityType.KEY_TO_BADGE }) {
                                val request = EndConvoyRequest(
                                    job.identifier,
                                    deviceManager.deviceId,
                                    job.getMileage(),
                                    job.getMileageStart(),
                                    job.getEnergy(),
                                    job.getEnergyStart(),
                                    job.endVehicleLocation,
                                    null,
                                    job.getDropOffAdditionalNote()
                                )
                                withContext(Dispatchers.IO) { convoyerService.updateConvoy(request) }
                            }
                        }
                        is InterventionJobItem -> {
                            val intervention = job.intervention
                            // Found items that already have a picture sha1 are kept. Any other item
                            // is kept only if its local picture gets a sha1 (queued for upload),
                            // which replaces the path. An empty result becomes null so no found items
                            // are sent.
                            val foundItems = job.foundItems.takeIf { !it.isNullOrEmpty() }
                                ?.mapNotNull { item ->
                                    item.takeIf { !it.imageSha1.isNullOrBlank() }
                                        ?: imageManager.computeSha1(item.imagePath)?.let { sha1 ->
                                            item.copy(imageSha1 = sha1, imagePath = null)
                                        }
                                }
                                ?.takeIf { it.isNotEmpty() }
                            // Damages come only from the first inspection. Each one is sent as
                            // "validated" with its local id cleared. A path starting with "http"
                            // is treated as already remote. A damage whose picture gets no sha1
                            // is dropped.
                            val damages = job.damageReports.firstOrNull()?.damages
                                ?.takeIf { it.isNotEmpty() }
                                ?.mapNotNull { damage ->
                                    if (damage.imageSha1.isNullOrBlank()) {
                                        if (damage.image_url?.startsWith("http") == true) {
                                            damage.copy(id = null, preparator_status = "validated")
                                        } else {
                                            imageManager.computeSha1(damage.image_url)?.let { sha1 ->
                                                damage.copy(id = null, imageSha1 = sha1, preparator_status = "validated")
                                            }
                                        }
                                    } else {
                                        damage.copy(id = null, preparator_status = "validated")
                                    }
                                }

                            // The builder starts from the intervention and collects the parts
                            // filtered above. Null found items or damages mean that part is
                            // omitted.
                            val builder = InspectionStatusRequest.Builder.forIntervention(job)
                            // the checklist is only sent when there is no note
                            builder.setChecklist(job.checklist.takeIf { job.noteToOps.isNullOrBlank() })
                            builder.setNoteToOps(job.noteToOps)
                            // a car reported missing / too damaged ends the job with that status
                            builder.setVehicleStatus(job.damageStatus)
                            builder.setFoundItems(foundItems)
                            builder.setDamages(damages)
                            builder.setDeviceId(deviceManager.deviceId)
                            builder.setVehicleLocation(job.endVehicleLocation)
                            // Start values and current values are both taken from the
                            // intervention. build may return null, and then no request is sent.
                            builder.setStart(intervention.mileage_start, intervention.energy_start)
                            builder.build(intervention.mileageCurrent, intervention.energy)
                                ?.takeIf { request ->
                                    !inspectionSender.preferences.getBoolean(inspectionSender.keyOf(request), false)
                                }
                                ?.let { request -> sendInspection(request) }
                        }
                    }

                    // This point is reached only after every send has succeeded. The job is then
                    // disconnected, stamped DONE with the current time, saved, and the list screen
                    // is shown.
                    disconnect()
                    job.jobStatus = JobInterface.Status.DONE
                    job.jobCompletionDate = DateTime()
                    jobManager.updateJob(job)
                    presenter.showJobList()
                } catch (e: Exception) {
                    presenter.onError(e)
                }
            }
            // A missing booking is reported as an error instead of being silently ignored.
            if (savedJob == null) {
                presenter.onError(Exception("Saved job cannot be null"))
            }
        }
    }

    override fun startJob(ji: JobInterface) {
        presenter.coroutineScope.launch {
            // All the accept logic is delegated, with this provider passed in as the context.
            acceptJob(this@JobDetailDataProvider, ji)
        }
    }

    override fun completeJob(ji: JobInterface) {
        presenter.coroutineScope.launch {
            try {
                // If the key download throws, the image download is skipped, but showJobDetails
                // below still runs.
                downloadKeyForJob(ji.key, ji.keyProvider)
                VLog.d("Key for job ${ji.id} has been downloaded")
                // Launched as a separate coroutine, so the job details are shown without waiting
                // for the pictures.
                presenter.coroutineScope.launch(Dispatchers.Main) {
                    downloadTorreTixImages(jobManager.findJob(presenter.getBookingId()))
                }
            } catch (e: Exception) {
                presenter.onError(e)
            }
            presenter.showJobDetails(ji)
        }
    }

    override fun retrieveJob(id: String) {
        presenter.coroutineScope.launch {
            try {
                // Unlike openBookingPage, this asks the job manager to retrieve the job rather
                // than find a stored one. A null result shows nothing.
                jobManager.retrieveJob(id)?.let {
                    presenter.showJobDetails(it)
                }
            } catch (e: Exception) {
                presenter.onError(e)
            }
        }
    }

    private suspend fun downloadTorreTixImages(job: JobInterface?) {
        val list = job?.damages.takeIf { it.isNullOrEmpty().not() }

        // With no damages, four steps of 250 ms each report 25, 50, 75 and 100, giving about one
        // second of progress.
        if (list == null || job == null) {
            // nothing to download: show a short simulated progress instead
            val steps = 4
            val stepDelay = 1000L / steps
            val stepProgress = 25
            withContext(Dispatchers.Default) {
                for (step in 1..steps) {
                    delay(stepDelay)
                    withContext(Dispatchers.Main) {
                        presenter.showStep(step * stepProgress)
                    }
                }
            }
        } else {
            // The division is integer division. Three images give 33 per image, so the steps
            // report 33, 66 and 99. With more than 100 images the value is 0, so every step
            // reports 0.
            val progressPerImage = (100 / list.size)
            VLog.d("start to download ${list.size} pictures for ${job.plate}")

            var counter = 0

            // Images are downloaded one after another, and progress is posted on the main thread
            // after each one.
            list.forEach { item ->
                downloadImage(item)

                counter++

                VLog.d("$counter pictures downloaded for ${job.plate}")

                withContext(Dispatchers.Main) {
                    presenter.showStep(counter * progressPerImage)
                }
            }
        }
    }

    private suspend fun downloadImage(damage: Damage) {
        withContext(Dispatchers.IO) {
            // The damage caches its own picture on the IO dispatcher, with this provider passed
            // in.
            damage.cacheDamageImage(this@JobDetailDataProvider)
        }
    }

    /**
     * Every inspection request built in refreshJobs goes through this single hand-off to the
     * inspection sender.
     */
    private fun sendInspection(request: InspectionStatusRequest) {
        inspectionSender.sendInspectionStatus(request)
    }
}
