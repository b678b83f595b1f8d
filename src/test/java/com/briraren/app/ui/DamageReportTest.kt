package com.briraren.app.ui

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import com.briraren.app.core.model.FoundItem
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailFragment
import org.joda.time.DateTime
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.findFragment
import com.briraren.app.ui.presentation.screens.fullscreenpicture.FullScreenPictureFragmentArgs
import androidx.navigation.Navigation
import com.briraren.app.core.manager.JobManager
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.CapabilityType
import com.briraren.app.ui.presentation.screens.pool.JobItemRecyclerAdapter
import com.briraren.app.ui.presentation.screens.pool.PoolJob
import androidx.recyclerview.widget.RecyclerView
import android.Manifest
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePicturePresenter
import org.robolectric.annotation.Config
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.virtuo.preparators.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The damage screens, from the program's start: a started convoy's damage report opened from home. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The new damage's picture: the capture stood in by CameraShutter (on the class, so that all tests share one sandbox).
@Config(shadows = [CameraShutter::class])
class DamageReportTest {
    private val driver = AppDriver()

    init {
        // A convoy started earlier.
        driver.server.seed.convoys.getValue("c-3").addProperty("status", "started")
    }

    /** The damage's picture: a landscape photo, 40x30, stored on the device. */
    private val photo = File(driver.app.cacheDir, "d-1.jpg").apply {
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** A damage [id] on the front bumper of the convoy's car, reported by the customer ([status] pending) or known ([status] validated). */
    private fun seedDamage(status: String, id: String = "d-1") = driver.server.seed.convoys.getValue("c-3").let { convoy ->
        (convoy.getAsJsonArray("damages") ?: JsonArray().also { convoy.add("damages", it) }).add(JsonObject().apply {
            addProperty("id", id); addProperty("image_url", photo.path); addProperty("zone_id", "z-1")
            addProperty("type_id", "t-1"); addProperty("preparator_status", status); addProperty("created_at", "2026-01-05T10:00:00.000Z")
        })
    }

    @After
    fun tearDown() {
        driver.stop()
    }

    /** Home of the convoy's driver, with the convoy's damage report opened over it. */
    private fun openReport(): Pair<Activity, View> {
        val home = driver.home("carl@example.com", "secret2")
        // The convoy as the job list fetched it, kept by the job manager as starting it in the job's detail does.
        var convoy: JobInterface? = null
        driver.waitUntil("the convoy in the job list", 60000) {
            convoy = ((home.requireViewById<RecyclerView>(R.id.recycler_view).adapter as? JobItemRecyclerAdapter)?.items ?: emptyList())
                .filterIsInstance<PoolJob>().map { it.job }.firstOrNull { it.id == "c-3" }
            convoy != null
        }
        driver.user<JobManager>().accept(convoy!!)
        Navigation.findNavController(home, R.id.nav_host_fragment)
            .navigate(R.id.torreTix, bundleOf("jobId" to "c-3", "torreTixMode" to TorreTixViewModel.TorreTixMode.CLASSIC))
        shadowOf(Looper.getMainLooper()).idle()
        return home to screen(home)
    }

    /** The view of the dialog screen on top of the home's navigation host. */
    private fun screen(home: Activity): View {
        val host = (home as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        return (host.childFragmentManager.fragments.last() as DialogFragment).requireView()
    }

    private fun View.markers() = (this as ViewGroup).let { root -> (0 until root.childCount).map { root.getChildAt(it) }.filter { it.tag == "tag_indicator" } }

    private fun Activity.tap(view: View, id: Int): View {
        view.requireViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return screen(this)
    }

    /** Validates each of [faces] from its summary, then sends the report: the inspection the backend got. */
    private fun Activity.send(start: View, faces: List<Int>): JsonObject {
        var report = start
        for (face in faces) report = tap(tap(report, face), R.id.validateButton)
        report.requireViewById<View>(R.id.validateTorreTix).performClick()
        driver.waitUntil("the inspection") { driver.server.inspections.isNotEmpty() }
        return driver.server.inspections.single()
    }

    /**
     * On the take-picture screen [camera]: the picture once the screen has bound the camera, then the
     * first zone and the first type; returns the validation screen.
     */
    private fun Activity.describe(camera: View): View {
        val shooter = camera.findFragment<BaseDialogFragment>().presenter as BasePicturePresenter<*, *>
        driver.waitUntil("the camera bound") { shooter.imageCapture != null }
        camera.requireViewById<View>(R.id.takePhoto).performClick()
        driver.waitUntil("the zone choice") { screen(this).findViewById<View>(R.id.damageZoneRecycler) != null }
        val zones = screen(this)
        assertEquals("Bumper", zones.text(R.id.zoneItem))
        val types = tap(zones, R.id.zoneItem)
        assertEquals(2, types.requireViewById<RecyclerView>(R.id.damageZoneRecycler).adapter!!.itemCount)
        return tap(types, R.id.zoneItem)
    }

    private fun JsonObject.damages() = getAsJsonArray("damages").map { it.asJsonObject }

    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun reportShowsTheFourFacesWithTheirReviewStateAndThePictures() {
        seedDamage("pending")
        val (_, report) = openReport()
        for (face in listOf(R.id.carFrontFace, R.id.carLeftFace, R.id.carRearFace, R.id.carRightFace)) {
            val image = report.requireViewById<android.widget.ImageView>(face)
            assertEquals(1f, image.alpha)
            assertEquals(true, image.drawable != null)
        }
        assertEquals(report.context.getString(R.string.damages_review_car_faces_subtitle), report.requireViewById<TextView>(R.id.subtitle).text.toString())
        assertEquals(View.GONE, report.requireViewById<View>(R.id.validateTorreTix).visibility)
        // The customer's damage sits on the front face, where its zone's coordinates place it.
        val marker = report.markers().single()
        assertEquals(R.id.carFrontFace, (marker.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams).topToTop)
    }

    @Test
    fun faceSummaryListsTheFaceDamagesAndOpensAPictureFullScreen() {
        seedDamage("validated")
        val (home, report) = openReport()
        // The front face has no damage left to review: it opens straight on its summary.
        val summary = home.tap(report, R.id.carFrontFace)
        val approved = summary.requireViewById<RecyclerView>(R.id.approvedDamageList)
        assertEquals(1, approved.adapter!!.itemCount)
        assertEquals("1 approved damage", summary.requireViewById<TextView>(R.id.approvedDamageTitle).text.toString())
        assertEquals(View.GONE, summary.requireViewById<View>(R.id.dismissedDamageList).visibility)
        assertEquals(View.GONE, summary.requireViewById<View>(R.id.addedDamageList).visibility)
        assertEquals("Front reviewed", summary.requireViewById<TextView>(R.id.damageCompletedTitle).text.toString())
        // Tapping the damage's picture opens that picture over the whole screen.
        approved.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fullScreen = screen(home)
        assertEquals(photo.path, FullScreenPictureFragmentArgs.fromBundle(fullScreen.findFragment<DialogFragment>().requireArguments()).photoUrl)
        assertEquals(View.VISIBLE, fullScreen.requireViewById<ImageView>(R.id.photoView).visibility)
    }

    @Test
    fun validatingTheReportSendsTheInspection() {
        val (home, start) = openReport()
        var report = start
        // Each face validated from its summary comes back to the report, shown as reviewed.
        for (face in listOf(R.id.carFrontFace, R.id.carLeftFace, R.id.carRearFace, R.id.carRightFace)) {
            report = home.tap(home.tap(report, face), R.id.validateButton)
            assertEquals(0.5f, report.requireViewById<View>(face).alpha)
        }
        assertEquals(report.context.getString(R.string.damages_review_car_faces_completed_subtitle), report.requireViewById<TextView>(R.id.subtitle).text.toString())
        // Sending closes the report.
        report.requireViewById<View>(R.id.validateTorreTix).performClick()
        // The convoy's check-in inspection reaches the backend, and the job keeps the report.
        driver.waitUntil("the inspection") { driver.server.inspections.isNotEmpty() }
        val inspection = driver.server.inspections.single()
        assertEquals("c-3", inspection.get("convoy_id").asString)
        assertEquals("start-convoy", inspection.get("stage").asString)
        assertEquals(1, driver.user<JobManager>().findJob("c-3")!!.damageReports.size)
    }

    @Test
    fun reviewingAFaceConfirmsTheCustomerDamage() {
        seedDamage("pending")
        val (home, report) = openReport()
        // The front face has the customer's damage to decide: its review opens on it.
        val review = home.tap(report, R.id.carFrontFace)
        assertEquals("Damage 1 of 1", review.text(R.id.damageStep))
        // Confirmed, the face is decided: its summary lists the damage as approved.
        val summary = home.tap(review, R.id.confirmDamage)
        assertEquals("1 approved damage", summary.text(R.id.approvedDamageTitle))
        assertEquals(View.GONE, summary.requireViewById<View>(R.id.dismissedDamageList).visibility)
    }

    @Test
    fun reviewingADuplicateKeepsTheCustomerDamageBesideTheKnownOne() {
        seedDamage("pending")
        seedDamage("validated", "d-2")
        val (home, report) = openReport()
        val review = home.tap(report, R.id.carFrontFace)
        // The zone already has a known damage: the label opens the two side by side.
        assertEquals(View.VISIBLE, review.requireViewById<View>(R.id.duplicateDamageLabel).visibility)
        val duplicate = home.tap(review, R.id.duplicateDamageLabel)
        assertEquals("1 damage already reported here", duplicate.text(R.id.title))
        assertEquals(2, duplicate.requireViewById<RecyclerView>(R.id.damages).adapter!!.itemCount)
        // Taken as a new damage, the face is decided: both are approved in its summary.
        val summary = home.tap(duplicate, R.id.validateButton)
        assertEquals("2 approved damages", summary.text(R.id.approvedDamageTitle))
    }

    @Test
    fun declaringANewDamageAddsItToTheFaceAndUploadsItsPicture() {
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        val (home, report) = openReport()
        val summary = home.tap(report, R.id.carFrontFace)
        // The picture, taken from the face's summary.
        val validation = home.describe(home.tap(summary, R.id.addDamageButton))
        assertEquals("Scratch", validation.text(R.id.textFirst))
        assertEquals("Bumper", validation.text(R.id.textSecond))
        // Added, it is back on the face's summary.
        assertEquals(summary, home.tap(validation, R.id.button))
        assertEquals("1 added damage", summary.text(R.id.addedDamageTitle))
        // Sent with the report under its picture's sha1, the picture is then uploaded.
        val sent = home.send(home.tap(summary, R.id.validateButton), listOf(R.id.carLeftFace, R.id.carRearFace, R.id.carRightFace)).damages().single()
        assertEquals("z-1", sent.get("zone_id").asString)
        assertEquals("t-1", sent.get("type_id").asString)
        driver.waitUntil("the picture's upload") { driver.server.uploadedImages.isNotEmpty() }
        assertEquals(sent.get("image_sha1").asString, driver.server.expectedImages[driver.server.uploadedImages.keys.single()])
    }

    @Test
    fun aFaceIsReviewedDamageByDamageAndOnlyTheConfirmedOnesAreSent() {
        seedDamage("pending")
        seedDamage("pending", "d-3")
        val (home, report) = openReport()
        val review = home.tap(report, R.id.carFrontFace)
        // Dismissing the first damage moves on to the second: the face is not decided yet.
        val next = home.tap(review, R.id.dismissDamage)
        assertEquals(1, next.requireViewById<ViewPager2>(R.id.damageViewPager).currentItem)
        val summary = home.tap(next, R.id.confirmDamage)
        assertEquals("1 approved damage", summary.text(R.id.approvedDamageTitle))
        assertEquals("1 dismissed damage", summary.text(R.id.dismissedDamageTitle))
        val inspection = home.send(home.tap(summary, R.id.validateButton), listOf(R.id.carLeftFace, R.id.carRearFace, R.id.carRightFace))
        assertEquals(listOf("d-3"), inspection.damages().map { it.get("id").asString })
    }

    @Test
    fun aReturnShowsItsCarsKnownDamages() {
        // Paula has taken the mission of the return b-1, whose car AA-111-AA has two known damages on its bumper.
        driver.server.seed.missions.getValue("m-1").addProperty("status", "accepted")
        shadowOf(driver.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val home = driver.home("paula@example.com", "secret1")
        val list = home.requireViewById<RecyclerView>(R.id.recycler_view)
        var row: View? = null
        driver.waitUntil("the return in the schedule") {
            val items = (list.adapter as? JobItemRecyclerAdapter)?.items.orEmpty()
            row = list.findViewHolderForAdapterPosition(items.indexOfFirst { it is PoolJob && it.job.interventionRef == "b-1" })?.itemView
            row != null
        }
        row!!.performClick()
        var steps: ViewGroup? = null
        driver.waitUntil("the job detail") { steps = runCatching { screen(home) }.getOrNull()?.findViewById(R.id.capabilitiesContainer); steps != null }
        // Its key starts the intervention; once the car is connected, its damage report opens from its step.
        steps!!.findViewWithTag<View>(CapabilityType.USE_KEY.name).performClick()
        driver.waitUntil("the key ready") { screen(home).requireViewById<View>(R.id.unlockButton).isShown }
        steps!!.findViewWithTag<View>(CapabilityType.DAMAGE_REPORT.name).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val summary = home.tap(screen(home), R.id.carFrontFace)
        assertEquals("2 approved damages", summary.text(R.id.approvedDamageTitle))
    }

    @Test
    fun aCarTooDamagedKeepsItsNewDamageOnTheJobAndSendsItWithTheEndReport() {
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        val home = driver.home("paula@example.com", "secret1")
        // An intervention started on a returned car, a lost item declared on it (its picture on the device), its detail open.
        val job = driver.startedIntervention().apply { foundItems = listOf(FoundItem(DateTime.now(), "Umbrella", null, photo.path)) }
        driver.user<JobManager>().updateJob(job)
        val nav = Navigation.findNavController(home, R.id.nav_host_fragment)
        nav.navigate(R.id.jobDetailFragment, bundleOf("jobId" to job.id))
        // Its report in the mode the report-an-issue screen opens it in: a face goes straight to the camera.
        nav.navigate(R.id.torreTix, bundleOf("jobId" to job.id, "torreTixMode" to TorreTixViewModel.TorreTixMode.CAR_TOO_DAMAGED))
        shadowOf(Looper.getMainLooper()).idle()
        home.tap(home.describe(home.tap(screen(home), R.id.carFrontFace)), R.id.button)
        // The job is marked too damaged and keeps a report with the new damage.
        driver.waitUntil("the job too damaged") { driver.user<JobManager>().findJob(job.id)!!.isCarTooDamaged }
        val damage = driver.user<JobManager>().findJob(job.id)!!.damageReports.single().damages!!.single()
        assertEquals("z-1", damage.zone_id)
        assertEquals("t-1", damage.type_id)

        // Back on the detail, the report sent: it carries the new damage and the lost item, whose pictures are uploaded.
        val detail = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.filterIsInstance<JobDetailFragment>().single().requireView()
        var send: View? = null
        driver.waitUntil("the send-report message") { send = detail.requireViewById<ViewGroup>(R.id.snackContainer).children.firstOrNull { (it as TextView).text.contains("Send the report") }; send?.isShown == true }
        send!!.performClick()
        driver.waitUntil("the end report") { driver.server.inspections.isNotEmpty() }
        val report = driver.server.inspections.single()
        assertEquals("z-1", report.damages().single().get("zone_id").asString)
        val sha1s = (report.damages() + report.getAsJsonArray("founditems").map { it.asJsonObject }).map { it.get("image_sha1").asString }
        driver.waitUntil("the two pictures' upload") { driver.server.uploadedImages.size == 2 }
        assertEquals(sha1s.toSet(), driver.server.uploadedImages.keys.map { driver.server.expectedImages[it] }.toSet())
    }
}
