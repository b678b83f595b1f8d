package com.briraren.app.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.Convoy
import com.google.gson.Gson
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.net.request.InterventionService
import com.briraren.app.core.model.CreateInterventionRequest
import com.callebex.sdk.service.CalleBexService
import com.callebex.sdk.service.api.enumerator.Url
import com.callebex.stub.OtaBackendServer
import com.callebex.stub.VehicleBox
import com.briraren.app.core.model.AuthRequest
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.net.request.fetchReturns
import com.briraren.app.core.util.EnvironmentPreference
import com.briraren.app.core.util.VPreference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.BackendServer
import stubs.kaas.KaasServer
import stubs.keystore.AndroidKeyStoreProvider
import com.briraren.app.core.manager.car.accm.AccmConnectionHandler
import com.solraria.kaas.library.KAAS
import java.io.File

/** Puts the OTA [box] on Robolectric's radio: a scan finds its advertisement, and its GATT connections reach it. */
fun VehicleBox.onAir() {
    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
    shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, 0L))
    shadowOf(device).setGattConnectionInterceptor { gatt ->
        val radio = shadowOf(gatt)
        radio.addDiscoverableService(service)
        radio.allowCharacteristicNotification(eventCharacteristic)
        val air = Handler(Looper.getMainLooper())
        radio.setGattCallback(link(radio.gattCallback, air))
        air.post { radio.notifyConnection(device.address) }
    }
}

/**
 * Drives the program as a user does: the Application (started by Robolectric from the manifest)
 * pointed at the backend stand-in, then the launcher SplashActivity, the screens it opens and taps
 * on their views.
 */
class AppDriver {
    val app: Application = RuntimeEnvironment.getApplication()
    val server = BackendServer().start()
    val otaServer = OtaBackendServer()
    val kaasServer = KaasServer()

    init {
        // The system starts the app's content providers (Firebase's init provider among them);
        // Robolectric leaves that to the test.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // A new process: the ACCM keys SDK is not initialised yet; its keystore is the stand-in. The
        // app's backend opens ACCM sessions with its KaaS account (the KaaS stand-in).
        AndroidKeyStoreProvider.install()
        KAAS.shared.clear()
        AccmConnectionHandler.initialized = false
        kaasServer.addCredentials("api-key", "secret")
        server.kaas = BackendServer.KaasAccount(kaasServer.url(), "api-key", "secret", kaasServer.publicKey)
        // The OTA keys SDK reaches its backend stand-in through its own URL setting.
        otaServer.start().let { Url.SANDBOX.setBaseUrl(it); Url.PRODUCTION.setBaseUrl(it) }
        // The system binds the app's own services: the OTA key service answers with its binder.
        val ota = Intent(app, CalleBexService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            ota, ota.component, Robolectric.setupService(CalleBexService::class.java).onBind(ota)
        )
        // A device online through the active network.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The app's own environment setting, pointed at the stand-in before the network is built.
        env<EnvironmentPreference>().baseUrl = server.apiUrl
    }

    inline fun <reified T : Any> env(): T =
        KoinJavaComponent.getKoin().getOrCreateScope("environmentScope", named("Environment")).get()

    inline fun <reified T : Any> user(): T =
        KoinJavaComponent.getKoin().getOrCreateScope("userScope", named("User")).get()

    /** A user already logged in on this device, as a previous session left it. */
    fun loggedIn(login: String, password: String) = runBlocking {
        val request = AuthRequest.Builder(KoinJavaComponent.getKoin().get<VPreference>()).setLogin(login).setPassword(password).build()
        user<UserManager>().updateUser(env<RestServiceProvider>().getService(PreparatorService::class.java).auth(request))
    }

    /**
     * The start of a user already logged in: the splash, PivotActivity, then the home container it
     * opens (the splash loads the configuration first: a busy machine gets longer).
     */
    fun home(login: String, password: String): Activity {
        loggedIn(login, password)
        val pivot = open(nextScreen(launch(), 60000))
        return open(nextScreen(pivot, 60000))
    }

    /** Carl's home, his convoy [id] started in his previous session (the job manager keeps it). */
    fun homeWithStartedConvoy(id: String): Activity {
        loggedIn("carl@example.com", "secret2")
        val convoy = KoinJavaComponent.getKoin().get<Gson>().fromJson(server.seed.convoys.getValue(id), Convoy::class.java)
        convoy.jobStatus = JobInterface.Status.STARTED
        user<JobManager>().accept(convoy)
        val pivot = open(nextScreen(launch(), 60000))
        return open(nextScreen(pivot, 60000))
    }

    /**
     * An intervention the logged-in preparator started on m-1's first return, as starting it in the job
     * detail leaves it: created on the backend and kept by the JobManager.
     */
    fun startedIntervention(): InterventionJobItem {
        val job = runBlocking {
            val rest = env<RestServiceProvider>()
            val returned = rest.getService(PreparatorService::class.java).fetchReturns("m-1").returns.first()
            val result = rest.getService(InterventionService::class.java).create(CreateInterventionRequest(returned.bookingId, null))!!
            InterventionJobItem(returned, null, result.intervention).apply { jobStatus = JobInterface.Status.STARTED }
        }
        user<JobManager>().updateJob(job)
        return job
    }

    /** Taps the view [id] (a bottom tab, a toolbar action, a button) and lets the main thread run. */
    fun tap(activity: Activity, id: Int) {
        assertTrue(activity.requireViewById<View>(id).performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the launcher screen as the home screen's icon does. */
    fun launch(): Activity = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main thread until [done] holds, while the network and coroutines work. */
    fun waitUntil(what: String, timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
        fail("Timed out waiting for $what; requests: ${server.requests}")
    }

    /** Waits for the next screen [from] opens and returns its intent. */
    fun nextScreen(from: Activity, timeoutMs: Long = 20000): Intent {
        var next: Intent? = null
        waitUntil("a screen opened by ${from.javaClass.simpleName}", timeoutMs) {
            next = screensOpenedBy(from).firstOrNull()
            next != null
        }
        return next!!
    }

    /** The app's screens [from] has opened so far (the system's permission dialog is not one). */
    fun screensOpenedBy(from: Activity): List<Intent> =
        generateSequence { shadowOf(from).nextStartedActivity }.filter { it.component?.packageName == app.packageName }.toList()

    fun authRequests() = server.requests.count { it == "POST /preparator/auth" }

    /** Saves what [activity] shows as a PNG (Robolectric's native graphics draw the real views). */
    fun screenshot(activity: Activity, file: File): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun stop() {
        server.stop()
        otaServer.stop()
        kaasServer.stop()
        KAAS.shared.clear()
        stopKoin()
        // androidx.startup (which initialisers ran) and WorkManager keep what the start-up provider made
        // in static fields that outlive Robolectric's per-test application: the next test's app starts its own.
        listOf(AppInitializer::class.java to "sInstance", WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance")
            .forEach { (owner, field) -> owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }
}
