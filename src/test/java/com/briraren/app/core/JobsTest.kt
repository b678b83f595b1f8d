/*
 * Drives the mission, return, convoy and intervention services against the BackendServer, logged
 * in as the convoy user carl. It also checks how JobManager keeps jobs. findJob returns a saved
 * job for an id, or null so that the fetched copy is used. Accepted, declined and completed jobs
 * behave differently across a Koin restart. Every call goes through RestServiceProvider from the
 * environment scope, while JobManager comes from the user scope.
 */
package com.briraren.app.core

import android.app.Application
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.AcceptConvoyRequest
import com.briraren.app.core.model.CreateInterventionRequest
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.ReturnJobItem
import com.briraren.app.core.model.StartConvoyRequest
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.model.server.ModifyMissionRequest
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.net.request.ConvoyerService
import com.briraren.app.core.net.request.InterventionService
import com.briraren.app.core.net.request.MissionService
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.net.request.fetchMissions
import com.briraren.app.core.net.request.fetchReturns
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Fetching, accepting and starting missions, returns and convoys, and keeping them in the JobManager. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JobsTest {
    private lateinit var core: CoreTestEnvironment

    @Before
    fun setUp() {
        core = CoreTestEnvironment().start()
        core.logIn("carl@example.com", "secret2")
    }

    @After
    fun tearDown() = core.stop()

    /**
     * Gets a service from the RestServiceProvider in the environment scope.
     */
    private fun <T> service(type: Class<T>): T = core.env.get<RestServiceProvider>().getService(type)

    /** Convoys over the same window as the app's convoy list: a week back, two weeks ahead. */
    private fun convoys(): List<Convoy> = runBlocking {
        // The window starts at midnight today minus 7 days, expressed in UTC.
        val start = DateTime().withTimeAtStartOfDay().minusDays(7).withZone(DateTimeZone.UTC)
        // The end is start plus 22 days, so for a start at day -7 the window ends at day +15.
        service(ConvoyerService::class.java).getConvoys(start, start.plusDays(22), emptyMap())!!.convoys
    }

    @Test
    fun fetchMissionsReturnsAndConvoys_andMergeThemWithTheSavedJobs() = runBlocking {
        val missions = service(MissionService::class.java).fetchMissions().missions
        assertEquals(listOf("m-1", "m-2"), missions.map { it.id })
        // Each return is wrapped with the mission it was fetched for.
        val returns = missions.flatMap { mission ->
            service(PreparatorService::class.java).fetchReturns(mission.id).returns.map { ReturnJobItem(it, mission) }
        }
        assertEquals(listOf("b-1", "b-2", "b-3"), returns.map { it.id })
        val fetchedConvoys = convoys()
        assertEquals(listOf("c-1", "c-2", "c-3"), fetchedConvoys.map { it.id })

        // A convoy saved earlier stands in for the fetched copy of the same id.
        val jobManager = core.user.get<JobManager>()
        jobManager.accept(fetchedConvoys[2].apply { jobStatus = JobInterface.Status.STARTED })
        // A saved job replaces the fetched one with the same id. Otherwise findJob returns null
        // and the fetched job is kept.
        val list = (returns + fetchedConvoys).map { job -> jobManager.findJob(job.id) ?: job }
        assertEquals(JobInterface.Status.STARTED, list.single { it.id == "c-3" }.jobStatus)
        assertEquals(JobInterface.Status.PENDING, list.single { it.id == "c-1" }.jobStatus)
    }

    @Test
    fun acceptAMissionAndAConvoy() = runBlocking {
        service(MissionService::class.java).accept(ModifyMissionRequest("m-1"))
        val mission = service(MissionService::class.java).fetchMissions().missions.single { it.id == "m-1" }
        assertEquals(JobInterface.Status.ACCEPTED, mission.jobStatus)

        // Accepting c-1 returns the convoy with its status set to ACCEPTED.
        val convoy = service(ConvoyerService::class.java).acceptConvoy(AcceptConvoyRequest("c-1"))!!.convoy
        assertEquals(JobInterface.Status.ACCEPTED, convoy.jobStatus)
        core.user.get<JobManager>().accept(convoy)
        // single() also proves the JobManager now holds exactly one job.
        assertEquals(convoy.id, core.user.get<JobManager>().jobs.single().id)

        // Taken already: the second acceptance is refused.
        try {
            service(ConvoyerService::class.java).acceptConvoy(AcceptConvoyRequest("c-1"))
            fail()
        } catch (e: Exception) {
            // Accepting a convoy already taken is refused with status 409.
            assertEquals(409, e.findApiException()!!.statusCode)
        }
    }

    @Test
    fun startAnInterventionAndAConvoy() = runBlocking {
        val result = service(InterventionService::class.java).create(CreateInterventionRequest("b-1", null))!!
        assertEquals("AA-111-AA", result.intervention.plate)
        // Creating an intervention for b-1 returns the intervention and a checklist of 2 entries.
        assertEquals(2, result.checklist.size)

        val started = service(ConvoyerService::class.java).updateConvoy(StartConvoyRequest("c-3", null))!!.convoy
        assertEquals(JobInterface.Status.STARTED, started.jobStatus)
    }

    @Test
    fun startingWithoutTheCarsKeyProvider_saysWhichProviderToRegister() = runBlocking {
        // The server now answers intervention creation with a device-not-registered error that
        // names the provider "fake".
        core.server.providersToRegister += "fake"
        try {
            service(InterventionService::class.java).create(CreateInterventionRequest("b-1", null))
            fail()
        } catch (e: Exception) {
            val api = e.findApiException()!!
            assertTrue(api.isDeviceNotRegistered)
            // The provider to register is read from the error body's errorData under "provider".
            assertEquals("fake", api.errorBody!!.errorData!!["provider"])
        }
    }

    @Test
    fun jobManager_keepsJobsDeclinedAndCompletedJobsAcrossARestart() = runBlocking {
        // Destructuring takes the first three convoys, so the fetched list must hold at least
        // three.
        val (accepted, declined, done) = convoys()
        val returned = service(PreparatorService::class.java).fetchReturns("m-1").returns.first()
        val intervention = service(InterventionService::class.java).create(CreateInterventionRequest(returned.bookingId, null))!!.intervention
        val jobManager = core.user.get<JobManager>()
        jobManager.accept(accepted)
        jobManager.accept(InterventionJobItem(returned, null, intervention))
        jobManager.addToDeclined(declined)
        // Giving the convoy a completion date lets removeCompleted drop it before the restart.
        jobManager.accept(done.apply { jobCompletionDate = DateTime() })
        jobManager.removeCompleted()

        // Koin is stopped and started again, and the preferences are kept, so the new JobManager
        // restores from them.
        core.restart()

        val restored = core.user.get<JobManager>()
        // Only the accepted convoy and the intervention come back. The completed convoy is gone,
        // and the declined one never was a job.
        assertEquals(setOf(accepted.id, intervention.id), restored.jobs.map { it.id }.toSet())
        // The intervention is restored as an InterventionJobItem, plate included.
        assertEquals("AA-111-AA", (restored.findJob(intervention.id) as InterventionJobItem).plate)
        assertTrue(restored.isDeclined(declined))
        // isDeclined answers per job, so the accepted convoy is not counted as declined.
        assertFalse(restored.isDeclined(accepted))
    }
}
