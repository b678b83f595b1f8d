/*
 * Each test drives one background entry point of the app by hand, the way the system would, then
 * checks what it left behind: notifications in the shadowed NotificationManager, values in the
 * default preferences, jobs in the JobScheduler, and requests and records on the fake backend
 * behind driver.server. The backend's failures map injects HTTP errors by "METHOD path" key, and
 * clearing it lets later retries succeed. Pending jobs are read back from the scheduler and their
 * service classes started through Robolectric, so the app's own registrations decide what runs.
 */
package com.briraren.app.core

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Intent
import android.graphics.Bitmap
import android.os.Binder
import android.os.Bundle
import android.os.PersistableBundle
import androidx.core.content.edit
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.briraren.app.core.manager.AsyncImageManager
import com.briraren.app.core.manager.AsyncInspectionSender
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.CreateInterventionRequest
import com.briraren.app.core.model.InspectionStatusRequest
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.model.server.VehicleLocation
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.ConvoyerService
import com.briraren.app.core.net.request.InterventionService
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.net.request.fetchConvoysInRange
import com.briraren.app.core.net.request.fetchReturns
import com.briraren.app.core.push.VirtuoGcmListenerService
import com.briraren.app.core.service.JobMigrationWorker
import com.briraren.app.core.util.VPreference
import com.briraren.app.ui.AppDriver
import com.briraren.app.ui.presentation.screens.splash.SplashActivity
import com.google.gson.Gson
import com.virtuo.preparators.R
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The jobs Android starts in the background: push messages, the upload job, the migration after an upgrade, the reminder. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    /**
     * Each test instance gets its own driver, which supplies the app, the fake backend and the
     * login and launch helpers; tearDown stops it.
     */
    private val driver = AppDriver()
    private val app = driver.app
    /**
     * A getter, so the preferences are fetched from Koin at each access rather than once when the
     * test object is built.
     */
    private val prefs get() = KoinJavaComponent.getKoin().get<VPreference>().defaultPreferences
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @After
    fun tearDown() {
        driver.stop()
    }

    /** FCM hands a message to the app's messaging service as it does on a device: its intent. */
    private fun push(vararg data: Pair<String, String>) {
        // Each pair becomes a string extra, so push("title" to "X") yields extras holding title=X.
        val extras = Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }
        // handleIntent is given an intent with the receive action, so the service's own reading of
        // the extras is exercised rather than a direct call to its message callback.
        Robolectric.setupService(VirtuoGcmListenerService::class.java)
            .handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras))
    }

    @Test
    fun pushWithTitleAndBodyShowsTheCarNotificationOpeningTheSplash() {
        push("title" to "New mission", "body" to "A car waits at Orly")

        // The first notification is read back under id 0; if none was posted, reading its fields
        // fails the test.
        val notification = notifications.getNotification(0)
        assertEquals("virtuo_car", notification.channelId)
        assertEquals("New mission", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A car waits at Orly", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(SplashActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun pushWithUrlOpensTheLink() {
        push("title" to "Convoy", "body" to "Open it", "url" to "https://app.example.com/convoys/c-1")

        // With a url extra, tapping the notification opens an ACTION_VIEW intent on that url
        // instead of the splash screen.
        val opens = shadowOf(notifications.getNotification(0).contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, opens.action)
        assertEquals("https://app.example.com/convoys/c-1", opens.dataString)
    }

    @Test
    fun newTokenIsSavedAndSentToTheBackend() {
        driver.loggedIn("paula@example.com", "secret1")
        Robolectric.setupService(VirtuoGcmListenerService::class.java).onNewToken("token-2")
        // The token is stored locally as soon as the callback returns; sending it to the backend
        // waits for the next launch.
        assertEquals("token-2", prefs.getString("last_token", null))

        // The next start sends it with the user's update.
        driver.launch()
        // Polls until the seeded backend user u-prep holds the new token.
        driver.waitUntil("the token on the backend") { driver.server.seed.users.getValue("u-prep").gcmToken == "token-2" }
    }

    /** A started intervention of the logged-in preparator, as the job list keeps it. */
    private fun startedIntervention(): InterventionJobItem = runBlocking {
        val rest = driver.env<RestServiceProvider>()
        // Uses the real REST services against the fake backend: the first return of m-1 becomes a
        // created intervention, and !! fails the test if creation yields null.
        val returned = rest.getService(PreparatorService::class.java).fetchReturns("m-1").returns.first()
        val intervention = rest.getService(InterventionService::class.java).create(CreateInterventionRequest(returned.bookingId, null))!!.intervention
        InterventionJobItem(returned, null, intervention)
    }

    /** Starts a job service the way the scheduler does; true when it finished asking to run again. */
    private fun runJob(service: Class<out JobService>, id: Int, extras: PersistableBundle = PersistableBundle()): Boolean {
        val started = Robolectric.setupService(service)
        // Only the id and extras vary; the remaining constructor arguments are fixed nulls, zero
        // and false flags.
        started.onStartJob(JobParameters(Binder(), null, id, extras, Bundle(), null, 0, false, false, false, null, null, null))
        // Checked as soon as onStartJob returns, so the service must already have called
        // jobFinished.
        assertTrue(shadowOf(started).isJobFinished)
        return shadowOf(started).isRescheduleNeeded
    }

    private val scheduler get() = app.getSystemService(JobScheduler::class.java)!!

    @Test
    fun uploadServiceDrainsTheInspectionAndPictureQueuesWhenStartedByTheScheduler() {
        driver.loggedIn("paula@example.com", "secret1")
        val picture = File(app.filesDir, "to_upload_front.png")
        // A real 60x40 PNG is written so computeSha1 has file bytes to hash.
        picture.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val images = driver.user<AsyncImageManager>()
        val sha1 = images.computeSha1(picture.absolutePath)!!
        val sender = driver.user<AsyncInspectionSender>()
        // The first send fails: the inspection stays queued and the upload job is scheduled.
        driver.server.failures["POST preparator/inspection"] = 503
        sender.sendInspectionStatus(InspectionStatusRequest.Builder.forIntervention(startedIntervention()).setEventAt(DateTime())
            .setDamages(listOf(Damage(null, null, null, sha1, "z-1", "t-1", null, null, DateTime()))).build(12100, 0.7f)!!)
        // Waits for the request to be recorded and for the sender to stop running, so hasPending
        // is read only after the failed attempt settles.
        driver.waitUntil("the failed send") { driver.server.requests.contains("POST /preparator/inspection") && !sender.isRunning }
        assertTrue(sender.hasPending)
        // Cleared so the job's retry reaches a working backend.
        driver.server.failures.clear()

        // The failed send must have left job 1999 pending; !! fails the test otherwise.
        val job = scheduler.getPendingJob(1999)!!
        @Suppress("UNCHECKED_CAST")
        val service = Class.forName(job.service.className) as Class<JobService>
        // The first run finishes asking to run again; the uploads complete afterwards, hence the
        // wait below.
        assertTrue(runJob(service, 1999))
        driver.waitUntil("both queues drained") { !sender.hasPending && !images.hasPendingUploads() }
        // single() requires exactly one uploaded image, and its expected hash must equal the one
        // computed from the PNG.
        assertEquals(sha1, driver.server.expectedImages[driver.server.uploadedImages.keys.single()])

        // With nothing left, the job ends and is cancelled.
        assertFalse(runJob(service, 1999))
        assertNull(scheduler.getPendingJob(1999))
    }

    /**
     * get() blocks on the future and returns every WorkInfo tagged with the worker's class name.
     */
    private fun migrationRuns(work: WorkManager) = work.getWorkInfosByTag(JobMigrationWorker::class.java.name).get()

    /** The system's broadcast after the app was updated. */
    private fun upgrade() = app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))

    /** The system starts WorkManager's job service for each job WorkManager scheduled. */
    private fun runScheduledWork(work: WorkManager, run: Int, state: WorkInfo.State) {
        // Waits until exactly run WorkInfos exist and the scheduler holds at least one job to
        // start.
        driver.waitUntil("work scheduled") { migrationRuns(work).size == run && scheduler.allPendingJobs.isNotEmpty() }
        scheduler.allPendingJobs.forEach {
            // Each job is cancelled before it is started by hand, so the scheduler no longer lists
            // it once the test has run it.
            scheduler.cancel(it.id)
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupService(Class.forName(it.service.className) as Class<JobService>)
                .onStartJob(JobParameters(Binder(), null, it.id, it.extras, Bundle(), null, 0, false, false, false, null, null, null))
        }
        // With run = 1 and SUCCEEDED, this waits until exactly one migration WorkInfo has
        // succeeded.
        driver.waitUntil("migration run $run") { migrationRuns(work).count { it.state == state } == run }
    }

    /**
     * Legacy jobs are stored as a set of Gson JSON strings, so identical JSON would collapse into
     * one entry.
     */
    private fun storeLegacy(key: String, jobs: List<Any>) = prefs.edit { putStringSet(key, jobs.map { KoinJavaComponent.getKoin().get<Gson>().toJson(it) }.toSet()) }

    @Test
    fun afterAnUpgradeTheMigrationWorkerRestoresLegacyConvoys() {
        driver.loggedIn("carl@example.com", "secret2")
        val work = WorkManager.getInstance(app)
        val served = runBlocking { driver.env<RestServiceProvider>().getService(ConvoyerService::class.java).fetchConvoysInRange()!!.convoys.first() }
        // One convoy the backend still serves, plus a copy under an id it does not know.
        storeLegacy("_pref_current_convoys", listOf(served, served.copy(id = "c-gone")))

        upgrade()
        runScheduledWork(work, 1, WorkInfo.State.SUCCEEDED)

        val jobs = driver.user<JobManager>()
        assertNotNull(jobs.findJob(served.id))
        // Only the convoy the backend serves is restored; c-gone is dropped.
        assertNull(jobs.findJob("c-gone"))
        assertFalse(prefs.contains("_pref_current_convoys"))
        assertEquals(19602, prefs.getInt("pref_current_version", 0))
    }

    @Test
    fun migrationWorkerDeletesLegacyInterventionsOnTheBackend() {
        driver.loggedIn("paula@example.com", "secret1")
        val work = WorkManager.getInstance(app)
        val legacy = startedIntervention().intervention
        storeLegacy("_pref_current_interventions", listOf(legacy))

        upgrade()
        runScheduledWork(work, 1, WorkInfo.State.SUCCEEDED)

        // The worker calls the backend's delete, and the intervention disappears from the fake
        // store.
        assertTrue(driver.server.requests.contains("DELETE /preparator/intervention"))
        assertFalse(driver.server.interventions.containsKey(legacy.id))
        assertFalse(prefs.contains("_pref_current_interventions"))
    }

    @Test
    fun migrationWorkerDeletesTheLegacyInterventionsItCanAndKeepsTheOneTheBackendCannotCancel() {
        driver.loggedIn("paula@example.com", "secret1")
        val work = WorkManager.getInstance(app)
        val legacy = startedIntervention().intervention
        storeLegacy("_pref_current_interventions", listOf(legacy, legacy.copy(id = "int-unknown")))

        upgrade()
        runScheduledWork(work, 1, WorkInfo.State.SUCCEEDED)

        assertFalse(driver.server.interventions.containsKey(legacy.id))
        // Exactly one legacy entry remains: the one carrying int-unknown.
        assertTrue(prefs.getStringSet("_pref_current_interventions", null)!!.single().contains("int-unknown"))
    }

    @Test
    fun migrationGivesUpAfterTwoFailedTries() {
        driver.loggedIn("carl@example.com", "secret2")
        val work = WorkManager.getInstance(app)
        val served = runBlocking { driver.env<RestServiceProvider>().getService(ConvoyerService::class.java).fetchConvoysInRange()!!.convoys.first() }
        storeLegacy("_pref_current_convoys", listOf(served))
        // Every convoy fetch now fails with 500, both for the worker and for the later launches.
        driver.server.failures["GET conveyor/convoys"] = 500
        // Minus one for the fetch made during setup: after the worker's try the count is 2, so
        // fetches() gives 1.
        val fetches = { driver.server.requests.count { it == "GET /conveyor/convoys" } - 1 }

        // First try: the worker after the upgrade fails, the legacy convoy is kept for the next start.
        upgrade()
        runScheduledWork(work, 1, WorkInfo.State.FAILED)
        assertEquals(1, fetches())
        assertTrue(prefs.contains("_pref_current_convoys"))

        // Second try: the next start (the splash) fails again; the migration gives up and tells the user.
        val second = driver.launch()
        // This second failure removes the legacy key instead of keeping it for another try.
        driver.waitUntil("the migration given up") { !prefs.contains("_pref_current_convoys") }
        assertEquals(2, fetches())
        assertEquals(app.getString(R.string.legacy_job_migration_error_notification_title),
            notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE))

        // No third try: the start after that (once this one has ended) has nothing left to migrate.
        driver.nextScreen(second, 60000)
        // The second launch must reach its next screen first; the launch after it makes no new
        // fetch, so the count stays at 2.
        driver.nextScreen(driver.launch(), 60000)
        assertEquals(2, fetches())
    }

    @Test
    fun reminderAppearsWhenAnInterventionIsPendingAndTheKeyScreenWasLastSeenOver30DaysAgo() {
        driver.home("paula@example.com", "secret1")
        // The home handed the reminder to the scheduler: persisted, daily.
        val reminder = scheduler.getPendingJob(1996)!!
        // 24 * 3600 * 1000 = 86,400,000 ms, one day.
        assertTrue(reminder.isPersisted && reminder.intervalMillis == 24 * 3600 * 1000L)
        @Suppress("UNCHECKED_CAST")
        val service = Class.forName(reminder.service.className) as Class<JobService>
        // The intervention gets an end location and one damage report before it is saved, so the
        // reminder has a pending job to find.
        val job = startedIntervention().apply {
            setEndLocation(VehicleLocation(parking = "loc-1"), null)
            damageReports = listOf(InspectionStatusRequest.Builder.forIntervention(this).setEventAt(DateTime()).build(12100, 0.7f)!!)
        }
        driver.user<JobManager>().updateJob(job)

        // At 29 days the run still asks to be rescheduled but posts no notification 259.
        prefs.edit { putLong("last_seen_in_key_screen", DateTime().minusDays(29).millis) }
        assertTrue(runJob(service, 1996))
        assertNull(notifications.getNotification(259))

        // At 31 days the reminder posts the send-reports text, and tapping it opens the splash.
        prefs.edit { putLong("last_seen_in_key_screen", DateTime().minusDays(31).millis) }
        assertTrue(runJob(service, 1996))
        val notification = notifications.getNotification(259)
        assertEquals(app.getString(R.string.notification_send_reports), notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(SplashActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
