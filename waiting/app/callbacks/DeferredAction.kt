/*
 * Stores a tag and four untyped slots filled by whichever constructor ran, and each interface
 * method casts the slots back to the types one argument set supplies, so a mismatched instance
 * throws ClassCastException at its first cast. The camera resolver either registers the completer
 * on a capture session or appends a take-picture config. The Tasks continuation turns the
 * installation ID and token tasks into a remote config fetch, and the Rx subscribe opens an OTA
 * session whose callback gets the emitter.
 */
package app.callbacks

import android.database.sqlite.SQLiteDatabase
import androidx.camera.camera2.internal.SynchronizedCaptureSessionBaseImpl
import androidx.camera.camera2.internal.compat.CameraDeviceCompat
import androidx.camera.camera2.internal.compat.params.SessionConfigurationCompat
import androidx.camera.core.ImageCapture
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.CaptureStage
import androidx.camera.core.impl.DeferrableSurface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.util.Preconditions

import app.functions.ClientMetricsCursorReader

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.manager.car.ota.RegisterSessionCallback
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.model.server.DeviceTokenResult
import com.callebex.sdk.service.Core
import com.callebex.sdk.service.`object`.request.OtaSessionRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.util.Date

/**
 * Implements several callback interfaces; [tag] tells which kind of arguments were stored.
 */
@Suppress("UNCHECKED_CAST")
class DeferredAction : CallbackToFutureAdapter.Resolver<Void>,
    SQLiteEventStore.Function<SQLiteDatabase, ClientMetrics>,
    Continuation<Any?, Any?>,
    ObservableOnSubscribe<String> {
    /**
     * Set to 0, 2, 4 or 5 by the four constructors; only attachCompleter reads it, sending 0 to
     * the capture-session path and any other value to the take-picture path.
     */
    val tag: Int
    val primary: Any?
    val secondary: Any?
    val tertiary: Any?
    val quaternary: Any?

    override fun apply(database: SQLiteDatabase): ClientMetrics {
        val eventStore = this.primary as SQLiteEventStore
        val query = this.secondary as String
        val metricsMap = this.tertiary as Map<*, *>
        val metricsBuilder = this.quaternary as ClientMetrics.Builder

        // The query runs with an empty selection-argument array, the cursor reader gets the store,
        // map and builder, and whatever n returns is cast to ClientMetrics.
        return SQLiteEventStore.n(
            database.rawQuery(query, arrayOf<String>()),
            ClientMetricsCursorReader(eventStore, metricsMap, metricsBuilder)
        ) as ClientMetrics
    }

    /**
     * The returned string only labels the future; the completer is not completed here but stored
     * or wrapped for later code to finish.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Void>): Any? {
        when (this.tag) {
            0 -> {
                val session = this.primary as SynchronizedCaptureSessionBaseImpl
                val surfaces = this.secondary as List<DeferrableSurface>
                val device = this.tertiary as CameraDeviceCompat
                val sessionConfig = this.quaternary as SessionConfigurationCompat

                // The steps from t through the device call all run while holding session.a, and
                // returning from inside the block releases that lock.
                synchronized(session.a) {
                    session.t(surfaces)
                    Preconditions.g(session.i == null, "The openCaptureSessionCompleter can only set once!")
                    session.i = completer
                    device.a.a(sessionConfig)
                    return "openCaptureSession[session=$session]"
                }
            }
            else -> {
                // Reads the slots in the tag-2 layout, where the constructor takes the builder
                // before the list.
                val imageCapture = this.primary as ImageCapture
                val builder = this.tertiary as CaptureConfig.Builder
                // Casting to MutableList succeeds for any List, but the add below needs a list
                // that accepts additions.
                val captureConfigs = this.secondary as MutableList<CaptureConfig>
                val stage = this.quaternary as CaptureStage

                // The built config is added to the caller's list, so this resolver changes state
                // owned outside the instance.
                builder.b(TakePictureCaptureCallback(imageCapture, completer))
                captureConfigs.add(builder.d())
                return "issueTakePicture[stage=" + stage.a() + "]"
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        val cfgHandler = this.primary as ConfigFetchHandler
        val installationIdTask = this.secondary as Task<*>
        val installationTokenTask = this.tertiary as Task<*>
        val date = this.quaternary as Date

        // The ID task is checked first, so when both tasks fail the result carries the ID message
        // and the ID task's exception.
        if (!installationIdTask.o()) {
            return Tasks.forException<Any>(FirebaseRemoteConfigClientException("Firebase Installations failed to get installation ID for fetch.", installationIdTask.exception))
        }
        if (!installationTokenTask.o()) {
            return Tasks.forException<Any>(FirebaseRemoteConfigClientException("Firebase Installations failed to get installation auth token for fetch.", installationTokenTask.exception))
        }

        val installationId = installationIdTask.result as String
        val installationToken = (installationTokenTask.result as InstallationTokenResult).token
        return try {
            val response = cfgHandler.a(installationId, installationToken, date)
            // A nonzero response.a wraps the response in an already-completed task; for zero, the
            // result comes from the cfgHandler.e call chain, with a FetchResponseContinuation
            // holding the same response.
            if (response.a != 0) {
                Tasks.forResult(response)
            } else {
                cfgHandler.e.c(response.b).q(cfgHandler.c, FetchResponseContinuation(response))
            }
        } catch (e: FirebaseRemoteConfigException) {
            Tasks.forException<Any>(e)
        }
    }

    /**
     * The emitter is not touched here, so any value or error must arrive through
     * RegisterSessionCallback, which also gets the connector and key provider.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        val devTokenResult = this.primary as DeviceTokenResult
        val otaApi = this.secondary as Core
        val connector = this.tertiary as OtaCarConnector
        val keyProvider = this.quaternary as KeyProvider

        otaApi.openSession(
            OtaSessionRequest.AccessDeviceBuilder(devTokenResult.deviceToken.accessDeviceToken).create(),
            RegisterSessionCallback(connector, keyProvider, emitter)
        )
    }

    constructor(
        primary: SynchronizedCaptureSessionBaseImpl,
        secondary: List<*>,
        tertiary: CameraDeviceCompat,
        quaternary: SessionConfigurationCompat
    ) {
        this.tag = 0
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.quaternary = quaternary
    }

    constructor(
        primary: ImageCapture,
        tertiary: CaptureConfig.Builder,
        secondary: List<*>,
        quaternary: CaptureStage
    ) {
        this.tag = 2
        this.primary = primary
        this.tertiary = tertiary
        this.secondary = secondary
        this.quaternary = quaternary
    }

    constructor(
        primary: ConfigFetchHandler,
        secondary: Task<*>,
        tertiary: Task<*>,
        quaternary: Date
    ) {
        this.tag = 4
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.quaternary = quaternary
    }

    constructor(
        primary: DeviceTokenResult,
        secondary: Core,
        tertiary: OtaCarConnector,
        quaternary: KeyProvider
    ) {
        this.tag = 5
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.quaternary = quaternary
    }

}
