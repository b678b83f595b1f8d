/*
 * Checks the two queues that AsyncProgrammer wires together: AsyncInspectionSender posts an
 * inspection, and AsyncImageManager then uploads the damage pictures it names. setUp logs in,
 * fetches a return for mission m-1 and creates an intervention for its booking. That gives every
 * inspection a real intervention id on the server. The tests poll with waitFor, which runs the
 * main looper while the network calls run on other threads. They then read what the BackendServer
 * recorded.
 */
package com.briraren.app.core

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import com.briraren.app.core.manager.AsyncImageManager
import com.briraren.app.core.manager.AsyncInspectionSender
import com.briraren.app.core.manager.AsyncProgrammer
import com.briraren.app.core.model.CreateInterventionRequest
import com.briraren.app.core.model.InspectionStatusRequest
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.InterventionService
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.net.request.fetchReturns
import com.briraren.app.core.util.VPreference
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The inspection queue sends a queued inspection, then uploads its pictures; it gives up after 5 failures. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InspectionQueueTest {
    private lateinit var core: CoreTestEnvironment
    /**
     * The intervention job that every inspection built by inspection() refers to.
     */
    private lateinit var item: InterventionJobItem

    @Before
    fun setUp() {
        core = CoreTestEnvironment().start()
        core.logIn("paula@example.com", "secret1")
        val rest = core.env.get<RestServiceProvider>()
        item = runBlocking {
            val returned = rest.getService(PreparatorService::class.java).fetchReturns("m-1").returns.first()
            val intervention = rest.getService(InterventionService::class.java).create(CreateInterventionRequest(returned.bookingId, null))!!.intervention
            InterventionJobItem(returned, null, intervention)
        }
        // The programmer wires itself into both queues.
        core.user.get<AsyncProgrammer>()
    }

    @After
    fun tearDown() = core.stop()

    /**
     * With a null sha1 the damages list is null, so the inspection names no picture. The !! fails
     * the test if build returns null.
     */
    private fun inspection(sha1: String?): InspectionStatusRequest = InspectionStatusRequest.Builder.forIntervention(item)
        .setEventAt(DateTime())
        .setDamages(sha1?.let { listOf(Damage(null, null, null, it, "z-1", "t-1", null, null, DateTime())) })
        .build(12100, 0.7f)!!

    /** Runs the main looper until [done], the network calls running on their own threads meanwhile. */
    private fun waitFor(done: () -> Boolean) {
        // Gives up after 10 seconds rather than looping forever.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Picasso hands its results over to the main thread after a short delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The short sleep gives the network threads real time between idle passes of the
            // looper.
            Thread.sleep(20)
        }
        // Fails the test when the deadline passed before done() became true.
        assertTrue(done())
    }

    @Test
    fun sendInspectionStatus_sendsTheInspectionThenUploadsItsPictureUnderTheServersId() {
        val picture = File(core.app.filesDir, "to_upload_damage.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val images = core.user.get<AsyncImageManager>()
        // The SHA-1 of the file is what links the damage in the inspection to this picture.
        val sha1 = images.computeSha1(picture.absolutePath)!!
        val sender = core.user.get<AsyncInspectionSender>()

        sender.sendInspectionStatus(inspection(sha1))

        // Done only when all three hold: the inspection queue is empty, the server received an
        // image, and no upload is left pending.
        waitFor { !sender.hasPending && core.server.uploadedImages.isNotEmpty() && !images.hasPendingUploads() }
        val sent = core.server.inspections.single()
        assertEquals(item.intervention.id, sent.get("intervention_id").asString)
        assertEquals(sha1, sent.getAsJsonArray("damages")[0].asJsonObject.get("image_sha1").asString)
        // The server's expectedImages maps the image id it assigned to the SHA-1 it expects. This
        // picks the id for our picture.
        val imageId = core.server.expectedImages.entries.single { it.value == sha1 }.key
        // The picture went up as a PNG fitted into 1500 x 1500 by Picasso, and its file is gone.
        val uploaded = core.server.uploadedImages.getValue(imageId)
        val bitmap = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size)
        // The 40 x 30 picture is scaled to fit 1500 x 1500. The width becomes 1500, and the height
        // becomes 30 * 1500 / 40 = 1125.
        assertEquals(1500 to 1125, bitmap.width to bitmap.height)
        // The local file is deleted once the upload succeeds.
        assertFalse(picture.exists())
    }

    @Test
    fun sendNextPicture_dropsAPictureTheServerRefusesAndTheQueueGoesOn() {
        val refused = File(core.app.filesDir, "to_upload_refused.png")
        refused.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val images = core.user.get<AsyncImageManager>()
        // The server knows no image "img-unknown" and answers that it must not be retried.
        images.updatePictureId(images.computeSha1(refused.absolutePath), "img-unknown")
        images.sendNextPicture()
        // The queue empties and stops uploading, so the refused picture was dropped rather than
        // kept for a retry.
        waitFor { !images.hasPendingUploads() && !images.uploading }

        val picture = File(core.app.filesDir, "to_upload_damage.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        core.user.get<AsyncInspectionSender>().sendInspectionStatus(inspection(images.computeSha1(picture.absolutePath)))

        // A later picture still reaches the server, so the refused one did not block the queue.
        waitFor { core.server.uploadedImages.isNotEmpty() && !images.hasPendingUploads() }
    }

    @Test
    fun flush_keepsAFailingInspectionForFiveRetriesThenDropsIt() {
        // The server answers 500 to every inspection POST from now on.
        core.server.failures["POST preparator/inspection"] = 500
        val sender = core.user.get<AsyncInspectionSender>()
        val request = inspection(null)
        // The retry counter is stored under a key built from the intervention or convoy id and the
        // job stage.
        val retries = "retry_${request.interventionOrConvoyId}${request.jobStage}"
        sender.sendInspectionStatus(request)

        // Attempt 1 is the send itself, and attempts 2 to 5 come from flush. After each attempt
        // the counter equals the attempt number and the inspection is still queued.
        for (attempt in 1..5) {
            if (attempt > 1) sender.flush()
            waitFor { !sender.isRunning }
            assertEquals(attempt, core.koin.get<VPreference>().defaultPreferences.getInt(retries, 0))
            assertTrue(sender.hasPending)
        }
        // The sixth attempt also fails, and this time the inspection is dropped.
        sender.flush()
        waitFor { !sender.isRunning }

        assertFalse(sender.hasPending)
        // Six POSTs in all: the first send plus five flushes.
        assertEquals(6, core.server.requests.count { it == "POST /preparator/inspection" })
    }
}
