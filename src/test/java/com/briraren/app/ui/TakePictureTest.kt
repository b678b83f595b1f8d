/*
 * Drives the app from a home screen where convoy c-3 is already started, then opens the lost-item
 * camera screen through the nav controller. The first test shoots, fills the note that follows,
 * and reads the saved item back from JobManager and the files directory. The second test answers
 * the system's camera request with denials and checks the snackbar messages and the settings
 * intent. Every navigation and tap idles the main looper afterwards, so fragment transactions and
 * posted work finish before the next lookup or assertion.
 */
package com.briraren.app.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.briraren.app.core.manager.JobManager
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePicturePresenter
import com.briraren.app.ui.presentation.screens.lostitem.note.LostItemNoteFragment
import com.briraren.app.ui.presentation.screens.lostitem.takepicture.LostItemTakePictureFragment
import com.virtuo.preparators.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The lost-item take-picture screen and the camera permission from the program's start, the capture stood in by
 * [CameraShutter]; the new-damage picture is taken in [DamageReportTest]'s new-damage test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [CameraShutter::class])
class TakePictureTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own driver, and tearDown
     * stops it.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() {
        driver.stop()
    }

    /** Home of a conveyor whose previous session started convoy c-3. */
    private fun home() = driver.homeWithStartedConvoy("c-3") as FragmentActivity

    /**
     * The cast fails if the activity's layout holds no NavHostFragment under nav_host_fragment.
     */
    private val FragmentActivity.host get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /** Opens [destination] as the screen before it does. */
    private fun FragmentActivity.open(destination: Int, args: Bundle) {
        host.navController.navigate(destination, args)
        // navigate commits a fragment transaction on the main looper, so without this idle
        // screen() would not yet find the new fragment.
        idle()
    }

    /**
     * single() throws when no fragment of type T is shown, or when more than one is, so a missing
     * screen fails the test at once.
     */
    private inline fun <reified T : Fragment> FragmentActivity.screen(): T =
        host.childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Runs the tasks already queued and due on the paused main looper. Delayed or off-thread work
     * still needs waitUntil.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun Fragment.tap(id: Int) {
        // requireViewById throws if the screen has no view with that id.
        requireView().requireViewById<View>(id).performClick()
        idle()
    }

    /** Takes the picture once the screen has bound the camera (its capture use case built). */
    private fun BaseDialogFragment.shoot(): BasePicturePresenter<*, *> {
        val camera = presenter as BasePicturePresenter<*, *>
        // The capture use case is built asynchronously after the screen opens, so the tap waits
        // until imageCapture is set.
        driver.waitUntil("the camera bound") { camera.imageCapture != null }
        tap(R.id.takePhoto)
        return camera
    }

    @Test
    fun lostItemTakePictureThenNoteSavedOnJob() {
        // Granting the camera before the screen opens means no permission request is started in
        // this test.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        val home = home()
        home.open(R.id.lostItemTakePicture, bundleOf("jobId" to "c-3"))
        home.screen<LostItemTakePictureFragment>().shoot()

        // The note screen only appears after the capture finishes off the main flow, so this polls
        // instead of calling screen() directly, which would throw.
        driver.waitUntil("the lost item's note") { home.host.childFragmentManager.fragments.any { it is LostItemNoteFragment } }
        val note = home.screen<LostItemNoteFragment>()
        note.requireView().requireViewById<EditText>(R.id.note).setText("Black umbrella")
        note.tap(R.id.confirm)

        // The job must exist and hold exactly one found item, or the !! or single() fails.
        val item = driver.user<JobManager>().findJob("c-3")!!.foundItems!!.single()
        assertEquals("Black umbrella", item.description)
        val picture = File(item.imagePath!!)
        assertEquals(driver.app.filesDir, picture.parentFile)
        // The file sits directly in filesDir, its name begins with the job id and an underscore
        // (for example c-3_…), and it is not empty.
        assertTrue(picture.name.startsWith("c-3_") && picture.length() > 0)
    }

    @Test
    fun cameraPermissionRefusedExplainsAndAsksAgainThenSendsToSettingsWhenRefusedForGood() {
        // No camera grant here, so opening the screen makes it request the permission from the
        // system.
        val home = home()
        home.open(R.id.lostItemTakePicture, bundleOf("jobId" to "c-3"))
        val screen = home.screen<LostItemTakePictureFragment>()
        val camera = screen.presenter as BasePicturePresenter<*, *>
        // Messages are added to this container as TextViews, and refuse() takes the last one as
        // the newest.
        val snack = screen.requireView().requireViewById<android.view.ViewGroup>(R.id.snackContainer)

        /** The user refuses the system's camera request; [again] leaves the system asking next time. */
        fun refuse(again: Boolean): TextView {
            // nextStartedActivityForResult removes the request it returns. The second refuse()
            // therefore passes only if tapping the first message started a new request.
            val request = shadowOf(home).nextStartedActivityForResult
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.action)
            assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
            // With true, shouldShowRequestPermissionRationale reports that the app may still
            // explain and ask. With false, after a denial, Android treats the refusal as final.
            shadowOf(driver.app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, again)
            // The system's answer, as its permission screen hands it back.
            shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.CAMERA))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
            // Lets the result reach the screen's permission callback and the snackbar appear
            // before the container is read.
            idle()
            return snack.children.filterIsInstance<TextView>().last()
        }

        val asked = refuse(again = true)
        assertEquals(home.getString(R.string.camera_request_message), asked.text.toString())
        // A denial leaves the capture use case unbuilt.
        assertNull(camera.imageCapture)
        // Tapping the message asks for the camera again.
        asked.performClick()
        idle()

        // Refused for good: the message leads to the app's settings.
        val settings = refuse(again = false)
        assertEquals(home.getString(R.string.camera_required_message), settings.text.toString())
        settings.performClick()
        idle()
        // The tap on the second message must start the system's app-details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).nextStartedActivity.action)
        assertNull(camera.imageCapture)
    }
}
