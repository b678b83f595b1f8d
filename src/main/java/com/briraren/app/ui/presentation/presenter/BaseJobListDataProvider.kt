/*
 * Builds the job list that a list screen shows. It fetches preparator missions (with their
 * returns) and convoys in parallel, stores the merged result, then filters it against the jobs the
 * job manager has already saved before passing it to the presenter. Dependencies are resolved
 * lazily from Koin scopes. retrieveJobs fills allJobs, and filterAndDisplayJobs derives jobs from
 * allJobs plus the saved jobs. forceRefreshInit applies a fresh init and sets initialized, which
 * changes how jobs with unknown references are handled. Subclasses can change the period,
 * intervention loading, ending-soon filtering, the mission filter and the mock jobs.
 */
package com.briraren.app.ui.presentation.presenter

import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.ConfigurationLoader
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.Locations
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.manager.Vehicles
import com.briraren.app.core.model.Feature
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.JobItem
import com.briraren.app.core.model.LocationType
import com.briraren.app.core.model.RemoteConfiguration
import com.briraren.app.core.model.ReturnJobItem
import com.briraren.app.core.model.server.Mission
import com.briraren.app.core.model.server.Parking
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.ConvoyerService
import com.briraren.app.core.net.request.InitService
import com.briraren.app.core.net.request.MissionService
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.net.request.fetchConvoysInRange
import com.briraren.app.core.net.request.fetchMissions
import com.briraren.app.core.net.request.fetchReturns
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.presentation.definition.JetpackPresenter
import com.briraren.presentation.provider.BaseDataProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.koin.core.qualifier.named

/**
 * The presenter type must satisfy both bounds, so that the coroutine scope and the callbacks used
 * below, such as onJobsUpdated and onError, are reachable through presenter.
 */
abstract class BaseJobListDataProvider<P> : BaseDataProvider<P>(), IJobListDataProvider
        where
        P : JetpackPresenter,
        P : IJobListPresenter {
    // Each dependency is looked up on first access from a Koin scope that is created if absent.
    // The user manager and job manager come from "userScope", and the rest come from
    // "environmentScope".
    private val userManager by lazy {
        getKoin().getOrCreateScope("userScope", named("User")).get<UserManager>()
    }
    private val vehicles by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Vehicles>()
    }
    protected val locations by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<Locations>()
    }
    private val jobManager by lazy {
        getKoin().getOrCreateScope("userScope", named("User")).get<JobManager>()
    }

    private val restServiceProvider by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>()
    }
    private val configurationLoader by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<ConfigurationLoader>()
    }
    private val featureManager by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<FeatureManager>()
    }

    // Always two entries, the job location first and then the fallback, and either may be null.
    override fun getLocationTypes(job: JobInterface): List<LocationType?> {
        return listOf<LocationType?>(
            JobInterface.getLocationType(job.jobLocation, locations),
            JobInterface.getLocationType(job.fallbackLocation, locations)
        )
    }

    // Set to true only after forceRefreshInit has applied an init. While it is false, a job with
    // unknown references aborts display through onMissingJobInfo instead of just being hidden.
    var initialized = false

    // Re-filters the last fetched jobs without any network call.
    override fun refresh() {
        filterAndDisplayJobs()
    }

    override fun toLocationType(location: JobInterface.JobLocation?): LocationType? {
        return JobInterface.getLocationType(location, locations)
    }

    // Both fetches run on IO inside one coroutineScope, so a failure in either cancels the other
    // and reaches the catch. forceRefresh sends the no-cache header, and otherwise the quick-cache
    // header is sent.
    override fun retrieveJobs(forceRefresh: Boolean) {
        presenter.coroutineScope.launch {
            try {
                val (missions, returns) = coroutineScope {
                    val fastMissions = async(Dispatchers.IO) {
                        val user = userManager.user
                        // Users who are not preparators get no mission-side jobs.
                        if (user == null || !user.isUserPreparator) {
                            return@async emptyList()
                        }

                        val headers =
                            if (forceRefresh)
                                hashMapOf("header_no_cache" to "true")
                            else
                                hashMapOf("header_cache_quick" to "true")

                        val fastMissionService =
                            restServiceProvider.getService(MissionService::class.java)

                        // Only missions accepted by getMissionFilter are kept.
                        val missions = fastMissionService.fetchMissions(
                            periodDays,
                            headers = headers
                        ).missions.filter(getMissionFilter())

                        // Without interventions the missions themselves are the result. Otherwise
                        // only the returns built below are, not the missions.
                        if (!loadInterventions) {
                            return@async missions
                        }

                        // One nested fetch per active mission, each wrapping its returns in
                        // ReturnJobItem with that mission. For example, two active missions with 3
                        // and 1 returns give 4 items, flattened in mission order.
                        missions.filter { m -> m.isActive }.map { mission ->
                            async(Dispatchers.IO) {
                                val service =
                                    restServiceProvider.getService(PreparatorService::class.java)
                                service.fetchReturns(mission.id, periodDays, headers = headers).returns.map {
                                    ReturnJobItem(it, mission)
                                }
                            }
                        }.flatMap { it.await() }
                    }

                    val fastConvoy = async(Dispatchers.IO) {
                        val user = userManager.user
                        // Users who are not convoyers get no convoys.
                        if (user == null || !user.isUserConvoyor) {
                            return@async emptyList()
                        }

                        val headers =
                            if (forceRefresh)
                                hashMapOf("header_no_cache" to "true")
                            else
                                hashMapOf("header_cache_quick" to "true")

                        val service =
                            restServiceProvider.getService(ConvoyerService::class.java)
                        // A null response gives an empty list.
                        service.fetchConvoysInRange(
                            periodDays,
                            headers = headers
                        )?.convoys.orEmpty()
                    }

                    // The first value holds the mission-side jobs and the second the convoys,
                    // which is how the destructuring above names them.
                    Pair(fastMissions.await(), fastConvoy.await())
                }

                VLog.log("Retrieved missions and convoy !")

                // Mock jobs are added only when the MockJob feature is enabled.
                val mockJobs = if (isMockJobEnabled(this@BaseJobListDataProvider)) {
                    getMockJobs()
                } else {
                    listOf()
                }

                // allJobs is replaced as a whole. The order here does not matter because
                // filterAndDisplayJobs sorts by start time.
                allJobs.clear()
                allJobs.addAll(returns + missions + mockJobs)
                filterAndDisplayJobs()
            } catch (e: Exception) {
                // Cancellation is rethrown so that it is not reported to the presenter as an
                // error.
                if (e is CancellationException) throw e
                VLog.logError(e)

                presenter.onError(e)
                // jobs is then rebuilt from allJobs, which still holds the last successful fetch.
                jobs.clear()
                filterAndDisplayJobs()
            }
        }
    }

    // Read from the feature manager on every access.
    override val showNextBookingTimeSeconds: Long
        get() = featureManager.getLongValue(RemoteConfiguration.LongValue.ShowNextBookingTimeIfInLessThanPeriodInSeconds)

    fun filterAndDisplayJobs() {
        val savedJobs = jobManager.jobs

        // A fetched job is dropped when a saved job has the same interventionRef, or when a saved
        // InterventionJobItem links a return with the same bookingId as this ReturnJobItem.
        val newJobs = allJobs
            .filter { job ->
                !savedJobs.any {
                    // Mission deja acceptees
                    if (it.interventionRef == job.interventionRef) {
                        // offer already accepted
                        return@any true
                    }

                    // Conflit entre Returns deja acceptees et des Missions
                    if (it is InterventionJobItem && job is ReturnJobItem) {
                        // see if one saved mission "grabbed" the job
                        if (it.linkedReturn.bookingId == job.linkedReturn.bookingId) {
                            // A take away return is part of our interventions
                            return@any true
                        }
                    }

                    false
                }
            }

        // saved jobs: keep those without completion date, or, if enabled, those completing before the cutoff
        val now = DateTime().withTimeAtStartOfDay()
        // now is the start of today, so the cutoff is the start of tomorrow. A job completing
        // today at 18:00 is kept, and one completing tomorrow at 09:00 is dropped. With
        // filterEndingSoon false, only jobs without a completion date stay.
        val currentJobs = savedJobs.filter { job ->
            job.jobCompletionDate == null || (filterEndingSoon && now
                .plusHours(24).millis > DateTimeUtils.getInstantMillis(job.jobCompletionDate))
        }

        // merge the two and sort them
        val filteredJobs = (newJobs + currentJobs).sortedBy { it.startDateTime }

        // init job features (mostly for DECLINED offers)
        for (job in filteredJobs) {
            // Features are set up on every merged job before the declined check below may change
            // its status.
            job.setupFeatures(featureManager)

            // if an offer is saved, but the status is not active, this means we declined it
            // if the status of the saved job is completed, we don't want to mark it as declined
            if (jobManager.savedJobs.contains(job) && !job.isActive && !job.isCompleted) {
                job.jobStatus = JobInterface.Status.DECLINED
            }
        }

        // hasMissingInfo records a non-fatal report on each call, so the filter below reports each
        // incomplete job a second time.
        val missingInfoJob = filteredJobs.firstOrNull { hasMissingInfo(it) }
        val finalJobs = if (missingInfoJob != null) {
            // Before init, the method returns without touching jobs or calling onJobsUpdated.
            if (!initialized) {
                // We are missing critical information to display this job :/
                presenter.onMissingJobInfo()
                return
            }

            filteredJobs.filter { !hasMissingInfo(it) }
        } else {
            filteredJobs
        }

        // The list is refilled in place, so anyone holding the jobs reference sees the new
        // contents.
        jobs.clear()
        jobs.addAll(finalJobs)

        presenter.onJobsUpdated()
    }

    // Keeps sample jobs with sortOrder 0 that are not declined, and forces every status other than
    // DONE or STARTED to ACCEPTED.
    open fun getMockJobs(): List<JobInterface> {
        return JobItem.createSampleJobs().filter { it.sortOrder == 0 && it.status != JobInterface.Status.DECLINED }
            .also {
                for (job in it) {
                    if (job.jobStatus != JobInterface.Status.DONE && job.jobStatus != JobInterface.Status.STARTED) {
                        // Ensure that the job is either accepted or "started"
                        job.jobStatus = JobInterface.Status.ACCEPTED
                    }
                }
            }

    }

    // Number of days passed to every mission, return and convoy fetch.
    open val periodDays = 7

    // When false, missions are listed directly and no returns are fetched.
    open val loadInterventions = true

    // Controls whether saved jobs with a completion date before tomorrow stay listed.
    protected open val filterEndingSoon = true

    // Returns an empty string when the model reference is null or unknown.
    override fun getVehicleName(modelRef: String?): String {
        return vehicles.getItem(modelRef)?.model ?: ""
    }

    // A null reference returns null without a lookup.
    override fun getParking(locationRef: String?): Parking? {
        return if (locationRef == null) {
            null
        } else {
            locations.findParking(locationRef)
        }
    }

    // getJobs() for Java callers; the list the screens show.
    override val jobs = mutableListOf<JobInterface>()
    // Unfiltered result of the last successful fetch, and the only source filterAndDisplayJobs
    // reads besides the saved jobs.
    private val allJobs = mutableListOf<JobInterface>()


    // By default keeps missions that are active or completed.
    open fun getMissionFilter(): (item: Mission) -> Boolean {
        return { m: Mission -> m.isActive || m.isCompleted }
    }

    // The init is fetched without cache on IO and applied back on the launching context.
    // initialized becomes true only if applying succeeds.
    override fun forceRefreshInit() {
        presenter.coroutineScope.launch {
            try {
                val init = withContext(Dispatchers.IO) {
                    restServiceProvider.getService(InitService::class.java)
                        .getWithoutCache()
                }
                configurationLoader.applyInit(init, true)
                initialized = true
                presenter.onInitRefreshed()
            } catch (e: Exception) {
                // Cancellation propagates, and other failures go to the presenter with initialized
                // left unchanged.
                if (e is CancellationException) throw e
                presenter.onError(e)
            }
        }
    }

    // A job is incomplete when a reference is present but cannot be resolved. A null start or end
    // reference, or a null or blank car model, counts as fine.
    fun hasMissingInfo(job: JobInterface): Boolean {
        val startRef = job.locationId
        val endRef = job.fallbackLocation?.locationId
        val modelRef = job.carModel?.takeIf { it.isNotBlank() }

        val isUnknownStartLocation = startRef != null && locations.findParking(startRef) == null
        val isUnknownEndLocation = endRef != null && locations.findParking(endRef) == null
        val isUnknownVehicle = modelRef != null && vehicles.getItem(modelRef) == null

        val hasUnknownInfo = isUnknownStartLocation || isUnknownEndLocation || isUnknownVehicle
        if (hasUnknownInfo) {
            CrashlyticsUtil.recordException(
                Exception(
                    "Unable to display job=${job.interventionRef} because info are missing",
                    Exception(
                        when {
                            // Only one cause is reported, checked in the order end location, start
                            // location, vehicle.
                            isUnknownEndLocation -> "isUnknownEndLocation($endRef)"
                            isUnknownStartLocation -> "isUnknownStartLocation($startRef)"
                            isUnknownVehicle -> "isUnknownVehicle($modelRef)"
                            else -> "Unknown cause"
                        }
                    )
                )
            )
        }

        return hasUnknownInfo
    }

    // Exposes the job manager's public events unchanged.
    override fun getJobEvents(): Flow<Event<JobManager.JobEvent>> {
        return jobManager.publicEvents
    }

    companion object {
        /**
         * Reads the given provider's feature manager, which is private to the class.
         */
        private fun isMockJobEnabled(provider: BaseJobListDataProvider<*>): Boolean {
            return provider.featureManager.isFeatureEnabled(Feature.MockJob)
        }
    }
}
