/*
 * Runs end-to-end job-detail scenarios under Robolectric. Each test logs in through AppDriver
 * against fake servers, opens a job by plate from a tab's list, and acts on the detail: accept,
 * decline, start, end or use the key. It then polls with waitUntil until the UI, the fake
 * backend's request log and seed, or a stub car box reflect the action. The key helpers chain:
 * tapTheKeyOfStartedConvoy grants permissions, switches on radios, edits the seed and opens the
 * detail. Only then does lockThenUnlock press the buttons, once the key shows ready.
 */
package com.briraren.app.ui

import android.app.Activity
import android.app.Notification
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.content.pm.PackageManager
import android.provider.Settings
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.car.CarConnectorUtils
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.accm.AccmConnectionHandler
import com.briraren.app.core.manager.car.mock.MockConnectionHandler
import com.briraren.app.core.manager.car.ota.OtaConnectionHandler
import com.briraren.app.core.util.VPreference
import com.callebex.sdk.OtaNotificationInterface
import org.koin.java.KoinJavaComponent
import com.briraren.app.core.model.CapabilityType
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.ui.presentation.screens.bluetoothpermission.BluetoothPermissionFragment
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailFragment
import com.briraren.app.ui.presentation.screens.pool.JobItemRecyclerAdapter
import com.briraren.app.ui.presentation.screens.pool.PoolJob
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.virtuo.preparators.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The job detail and its key, from the program's start: a job opened from a list, then taps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobDetailTest {
    /**
     * JUnit builds a fresh instance, and so a fresh driver, for each test method.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() {
        // Runs after every test, pass or fail, so a failed test does not leave its session to the
        // next one.
        driver.stop()
    }

    /** Opens the job with [plate] from the list of tab [tab] and returns the detail's view. */
    private fun Activity.openJob(tab: Int, plate: String): View {
        // Setting selectedItemId runs the bar's selection as a tap would, switching the shown tab.
        requireViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = tab
        // Declared outside the polling lambda so the found list and index outlive the wait;
        // position stays -1 until a match is found.
        var list: RecyclerView? = null
        var position = -1
        // The list fills from the fake backend after the tab opens, so it is polled instead of
        // read once.
        driver.waitUntil("$plate in the list") {
            list = requireViewById(R.id.recycler_view)
            // Until an adapter of that type is attached, the as? cast gives null, which reads as
            // an empty list, and the poll simply tries again.
            val items = (list!!.adapter as? JobItemRecyclerAdapter)?.items.orEmpty()
            // The is check skips rows of other types and smart-casts the match so its plate can be
            // read.
            position = items.indexOfFirst { it is PoolJob && it.job.plate == plate }
            position >= 0
        }
        // Scrolling and then idling the main looper lets RecyclerView bind the row.
        // findViewHolderForAdapterPosition returns null for a row without a bound view, and the !!
        // would then throw.
        list!!.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        var detail: JobDetailFragment? = null
        driver.waitUntil("the job detail") {
            // The detail sits inside a hosting fragment, so the children of every top-level
            // fragment are searched.
            detail = (this as FragmentActivity).supportFragmentManager.fragments
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<JobDetailFragment>().firstOrNull()
            // The detail only counts once its view exists, because requireView throws before the
            // view is created.
            detail?.view != null
        }
        return detail!!.requireView()
    }

    /**
     * requireViewById throws if the id is missing, so an absent field fails the test instead of
     * reading as empty.
     */
    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /**
     * Collects the capabilityTitle text of each direct child of the container, in display order.
     * Every child must hold that TextView, or requireViewById throws.
     */
    private fun View.texts(container: Int): List<String> =
        requireViewById<ViewGroup>(container).let { g -> (0 until g.childCount).map { g.getChildAt(it).requireViewById<TextView>(R.id.capabilityTitle).text.toString() } }

    @Test
    fun detailShowsAddressesTimesVehicleAndSteps() {
        val home = driver.home("carl@example.com", "secret2")
        val detail = home.openJob(R.id.navigation_schedule, "CC-333-CC")

        // The plate that located the row also starts the subtitle, which shows that the opened
        // detail is the job that was tapped.
        assertTrue(detail.text(R.id.jobSubtitle).startsWith("CC-333-CC"))
        assertTrue(detail.text(R.id.jobTitle).isNotBlank())
        assertTrue(detail.text(R.id.startLocationName).isNotBlank())
        assertTrue(detail.text(R.id.startDate).isNotBlank() && detail.text(R.id.startTime).isNotBlank())
        assertTrue(detail.texts(R.id.capabilitiesContainer).isNotEmpty())
    }

    /**
     * Asks the user-scoped JobManager for the job; it gives null when the id is unknown there.
     */
    private fun job(id: String): JobInterface? = driver.user<JobManager>().findJob(id)

    @Test
    fun acceptAPendingJob() {
        val home = driver.home("carl@example.com", "secret2")
        val detail = home.openJob(R.id.navigation_pool, "AA-111-AA")
        // A pending job offers accept and decline; an accepted one neither.
        val (accept, decline) = detail.requireViewById<View>(R.id.acceptButton) to detail.requireViewById<View>(R.id.declineButton)
        // isShown also requires every ancestor to be visible, so buttons inside a hidden section
        // do not pass.
        assertTrue(accept.isShown && decline.isShown)
        accept.performClick()

        // The fake server logs each call as method plus path; the UI and the seed are only checked
        // once the accept call has been logged.
        driver.waitUntil("the accepted convoy") { driver.server.requests.contains("POST /conveyor/convoy/accept") }
        driver.waitUntil("the job shown as accepted") { !accept.isShown && !decline.isShown }
        // Reads the status that the fake server stored in its seed for convoy c-1 after handling
        // the accept.
        assertEquals("accepted", driver.server.seed.convoys.getValue("c-1").get("status").asString)
    }

    @Test
    fun declineAPendingJobMovesItToDeclined() {
        val home = driver.home("carl@example.com", "secret2")
        val detail = home.openJob(R.id.navigation_pool, "BB-222-BB")
        // Keeps the job instance from the list's adapter so the final assertion reads the status
        // on that same object after the decline.
        val job = (home.requireViewById<RecyclerView>(R.id.recycler_view).adapter as JobItemRecyclerAdapter).items
            .filterIsInstance<PoolJob>().first { it.job.plate == "BB-222-BB" }.job
        detail.requireViewById<View>(R.id.declineButton).performClick()

        driver.waitUntil("the declined job") { driver.user<JobManager>().isDeclined(job) }
        assertEquals(JobInterface.Status.DECLINED, job.jobStatus)
    }

    @Test
    fun startAConvoyDownloadsItsKeyThenUnlocksAndLocks() {
        // The user has granted the Bluetooth permissions the key asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        val home = driver.home("carl@example.com", "secret2")
        val detail = home.openJob(R.id.navigation_schedule, "CC-333-CC")
        // Capability rows are tagged with their CapabilityType name, so findViewWithTag finds the
        // key step wherever it sits in the container.
        detail.requireViewById<ViewGroup>(R.id.capabilitiesContainer).findViewWithTag<View>(CapabilityType.USE_KEY.name).performClick()

        driver.waitUntil("the started convoy") { job("c-3")?.jobStatus == JobInterface.Status.STARTED }
        // Starting the convoy must have reached the fake backend as a PUT on the convoy path.
        assertTrue(driver.server.requests.contains("PUT /conveyor/convoy"))
        // The key is looked up under key-cc in the preferences object that Koin provides to the
        // app.
        driver.waitUntil("the key stored") { CarConnectorUtils.isKeyStored(KoinJavaComponent.getKoin().get<VPreference>(), "key-cc") }
        // The key's step done, the convoy's damage report is the step to do (not every step done at the start).
        val steps = detail.requireViewById<ViewGroup>(R.id.capabilitiesContainer)
        driver.waitUntil("the damage report to do") { steps.findViewWithTag<View>(CapabilityType.DAMAGE_REPORT.name).requireViewById<View>(R.id.arrow).isShown }

        val key = detail.requireViewById<View>(R.id.keyView)
        // Checks only the button's own visibility, not isShown, so the button counts as ready even
        // if an ancestor is hidden.
        driver.waitUntil("the key ready") { key.requireViewById<View>(R.id.unlockButton).visibility == View.VISIBLE }
        // The ongoing car notification names the car the key connected to.
        val notification = (driver.app as OtaNotificationInterface).notification
        // The expected text is the notification_content string, then " - ", then the plate of the
        // connected car.
        assertEquals(driver.app.getString(R.string.notification_content) + " - CC-333-CC", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        key.requireViewById<View>(R.id.unlockButton).performClick()
        key.requireViewById<View>(R.id.lockButton).performClick()
        // A 1500 ms deadline covers two commands answered after 500 ms each, with time to spare.
        val answered = System.currentTimeMillis() + 1500 // the fake car answers each command after 500 ms
        driver.waitUntil("the car's answers") { System.currentTimeMillis() > answered }
        // getOrCreateScope returns the environment scope the app already opened under that id, so
        // this is the same fake handler the app used.
        val car = KoinJavaComponent.getKoin().getOrCreateScope("environmentScope", named("Environment")).get<MockConnectionHandler>()
        assertTrue(car.state.value is ConnectionState.Ready)
    }

    /** Carl's convoy [id], started in his previous session: Bluetooth on and allowed, he taps the key in [plate]'s detail; returns the detail. */
    private fun tapTheKeyOfStartedConvoy(id: String, plate: String): View {
        // Scan, connect and fine location are all granted before the home starts.
        shadowOf(driver.app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION")
        // Turns on the shadow Bluetooth adapter and the shadow location service before the app
        // looks at them.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(driver.app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // The seed is changed before the home starts, so the fake server already hands out this
        // convoy as started.
        driver.server.seed.convoys.getValue(id).addProperty("status", "started")
        val detail = driver.homeWithStartedConvoy(id).openJob(R.id.navigation_schedule, plate)
        detail.requireViewById<ViewGroup>(R.id.capabilitiesContainer).findViewWithTag<View>(CapabilityType.USE_KEY.name).performClick()
        return detail
    }

    /** Once the key in [detail] is ready, locks the car, then unlocks it (which opens the damage report). */
    private fun lockThenUnlock(detail: View, locked: () -> Boolean, unlocked: () -> Boolean) {
        // Looked up once and polled through isShown, which needs the button and all its ancestors
        // visible.
        val unlock = detail.requireViewById<View>(R.id.unlockButton)
        driver.waitUntil("the key ready") { unlock.isShown }
        detail.requireViewById<View>(R.id.lockButton).performClick()
        // Each wait ends on a predicate the caller gives over its stub box, so the same
        // lock-then-unlock sequence serves both box types.
        driver.waitUntil("the car locked", done = locked)
        unlock.performClick()
        driver.waitUntil("the car unlocked", done = unlocked)
    }

    @Test
    fun theKeyOfAnOtaCarDownloadsThenLocksAndUnlocks() {
        // BB-222-BB's OTA box, fitted with its key 42, on Robolectric's radio.
        val box = com.callebex.stub.VehicleBox("BOX-42")
        // The stub box is registered on the fake OTA server under key 42 with its plate and box
        // id, then provisioned, and only then put on air.
        driver.otaServer.addKey(42, "BB-222-BB", "BOX-42", false)
        driver.otaServer.provision(box, 42)
        box.onAir()

        // "Locked" requires exactly one performed command with the doors locked, so an extra
        // command keeps that wait from ever ending; "unlocked" only needs the doors open.
        lockThenUnlock(tapTheKeyOfStartedConvoy("c-2", "BB-222-BB"), { box.performed.size == 1 && box.isDoorsLocked }, { !box.isDoorsLocked })
        // After both commands, the app's OTA handler must still report a ready connection.
        assertTrue(driver.env<OtaConnectionHandler>().connectionState.value is ConnectionState.Ready)
    }

    @Test
    fun theKeyOfAnAccmCarDownloadsThenLocksAndUnlocks() {
        // CC-333-CC carries the ACCM box box-cc (a Rabbit box): the fleet's backend puts its key vk-cc on KaaS.
        listOf(driver.server.seed.fleet.getValue("CC-333-CC"), driver.server.seed.convoys.getValue("c-3")).forEach {
            // Both seed records get the same provider, key and box id.
            it.addProperty("vehicle_box_provider", "accm"); it.addProperty("key", "vk-cc"); it.addProperty("vehicle_box_id", "box-cc")
        }
        // Registers the box id with the fake key server as a shared device.
        driver.kaasServer.addSharedDevice("box-cc", "RABBIT")
        // The box in reach; its clock takes the backend's time.
        val box = stubs.box.VehicleBox(driver.app, "KAAS-box-cc", "AA:BB:CC:DD:EE:31", 244)
        box.putFile("time/st", byteArrayOf(2))
        box.putFile("time/seed", "seed-1".toByteArray())
        // The box's files are written before it advertises, so they are already there when the app
        // first reaches it.
        box.advertise()

        // The lock counts as done when the box's secure-channel log holds exactly one entry whose
        // first byte is 1.
        lockThenUnlock(tapTheKeyOfStartedConvoy("c-3", "CC-333-CC"), { box.secureChannelData().map { it[0].toInt() } == listOf(1) }, { !box.isLocked })
        assertTrue(driver.env<AccmConnectionHandler>().connectionState.value is ConnectionState.Ready)
    }

    @Test
    fun endAConvoySendsItsEnd() {
        // Carl's convoy c-3 started in his previous session, the customer's meet confirmed since: every step is done.
        driver.server.seed.convoys.getValue("c-3").addProperty("status", "started")
        val home = driver.homeWithStartedConvoy("c-3")
        // Sets the meet flag on the stored convoy and passes it back to updateJob before the
        // detail opens, so the detail reads the updated job.
        driver.user<JobManager>().run { updateJob((findJob("c-3") as Convoy).apply { setLaunchedMeetProcess(true) }) }
        val detail = home.openJob(R.id.navigation_schedule, "CC-333-CC")
        var send: View? = null
        // Polls the snack container because the message appears later. Every child is cast to
        // TextView, so a child of any other type would throw.
        driver.waitUntil("the send-report message") { send = detail.requireViewById<ViewGroup>(R.id.snackContainer).children.firstOrNull { (it as TextView).text.contains("Send the report") }; send != null }
        assertTrue(send!!.isShown)
        send!!.performClick()

        driver.waitUntil("the convoy done") { job("c-3")?.jobStatus == JobInterface.Status.DONE }
        // After the end, the fake server's seed must record the convoy as ended.
        assertEquals("ended", driver.server.seed.convoys.getValue("c-3").get("status").asString)
    }

    @Test
    fun missingBluetoothPermissionOpensItsScreenAndGrantingContinuesToTheKey() {
        driver.loggedIn("carl@example.com", "secret2")
        // Here the start is followed screen by screen with nextScreen and open, so the home's
        // intent can be launched by hand and its controller kept.
        val intent = driver.nextScreen(driver.open(driver.nextScreen(driver.launch(), 60000)), 60000)
        // The home kept with its controller: leaving for the settings and coming back resumes it.
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // setup() takes the activity through create, start and resume; pause().resume() below acts
        // on this same controller.
        val home = controller.get()
        val detail = home.openJob(R.id.navigation_schedule, "CC-333-CC")
        detail.requireViewById<ViewGroup>(R.id.capabilitiesContainer).findViewWithTag<View>(CapabilityType.USE_KEY.name).performClick()
        val cta = detail.requireViewById<View>(R.id.keyView).requireViewById<TextView>(R.id.messageCta)
        // The key's call-to-action reads "Allow" while the Bluetooth permissions are missing.
        driver.waitUntil("the key asking for Bluetooth") { cta.isShown && cta.text.toString() == "Allow" }

        // The system's request, refused for good (no rationale to show any more).
        cta.performClick()
        // Idling lets the tap's permission request reach the shadow activity, which records it.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(home).lastRequestedPermission
        // Answers the recorded request with every permission denied, using its own request code
        // and permission list.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // single() fails if the permission screen is missing or present more than once.
        val screen = host.childFragmentManager.fragments.filterIsInstance<BluetoothPermissionFragment>().single().requireView()

        // Its button opens the app's settings, where the user allows Bluetooth, then comes back.
        screen.requireViewById<View>(R.id.continueButton).performClick()
        // The shadow records the started intent instead of leaving the app, so its action can be
        // checked.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).nextStartedActivity.action)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        // Pausing and resuming stands for leaving for the settings and returning. The assertion
        // below requires the permission screen to be gone after this resume.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(host.childFragmentManager.fragments.none { it is BluetoothPermissionFragment })

        // The CTA view captured before the round trip is tapped again, so this relies on the
        // detail's views surviving the pause and resume.
        cta.performClick()
        driver.waitUntil("the key ready") { detail.requireViewById<View>(R.id.unlockButton).visibility == View.VISIBLE }
    }
}
