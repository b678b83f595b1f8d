package app.callbacks

import android.database.Cursor
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.arch.core.util.Function
import androidx.camera.camera2.internal.Camera2CameraInfoImpl
import androidx.camera.camera2.internal.SynchronizedCaptureSessionImpl
import androidx.camera.core.ImageCapture
import androidx.camera.core.ProcessingImageReader
import androidx.camera.core.impl.CameraRepository
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.view.PreviewStreamStateObserver
import androidx.camera.view.PreviewView
import androidx.camera.view.TextureViewImplementation
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Observer

import coil.EventListener

import com.solraria.kaas.ble.KaasBleClientImpl
import com.solraria.kaas.ble.KaasDevice
import com.solraria.kaas.ble.internal.KaasDeviceImpl
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse
import com.solraria.kaas.library.a.isSessionOpened
import com.google.android.datatransport.cct.CctTransportBackend
import com.google.android.datatransport.cct.internal.AutoValue_LogResponse
import com.google.android.datatransport.cct.internal.LogResponse
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.encoders.EncodingException
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.briraren.app.core.manager.car.NetworkError
import com.briraren.app.core.manager.car.accm.AccmCarConnector
import com.briraren.app.core.push.BaseVirtuoGcmListenerService
import com.briraren.app.core.push.FCMTokenUpdater
import com.briraren.app.core.util.NetworkUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.screens.badge.transfer.BadgeTransferKeyDef
import com.briraren.app.ui.presentation.screens.badge.transfer.BadgeTransferKeyViewProxy
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback
import com.callebex.sdk.service.`object`.response.OtaKey
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.scan.ScanResult
import com.virtuo.preparators.R

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Predicate
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.plugins.RxJavaPlugins

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Shared callback object: [TO_APPLY] is set by the constructor and selects
 * which behaviour each interface method runs on the wrapped [target].
 */
@Suppress("UNCHECKED_CAST")
class SwitchingCallback private constructor(
    val TO_APPLY: Int = 0,
    val target: Any
) : Observer<Any?>, CallbackToFutureAdapter.Resolver<Any?>, Function<Any?, Any?>,
    Predicate<Any?>, ObservableOnSubscribe<Any?>, SingleOnSubscribe<Any?>,
    SynchronizationGuard.CriticalSection<Any?>, SQLiteEventStore.Function<Any?, Any?>,
    Deferred.DeferredHandler<CrashlyticsNativeComponent>, Continuation<Any?, Any?>,
    SuccessContinuation<Any?, Any?>, SwitchToKeyCallback, OnCompleteListener<Any?>,
    Toolbar.OnMenuItemClickListener {

    /**
     * The primary constructor is private, so the code always comes from one of these constructors.
     * Methods without a when on TO_APPLY assume the target type of their own constructor. Methods
     * with one send every unmatched code to their else branch.
     */
    constructor(observer: Camera2CameraInfoImpl.RedirectableLiveData<*>) : this(target = observer)

    constructor(future: SynchronizedCaptureSessionImpl) : this(
        TO_APPLY = 1,
        target = future
    )

    constructor(imageCapture: ImageCapture) : this(TO_APPLY = 2, target = imageCapture)

    constructor(processingImageReader: ProcessingImageReader) : this(
        TO_APPLY = 3,
        target = processingImageReader
    )

    constructor(cameraRepository: CameraRepository) : this(
        TO_APPLY = 4, target = cameraRepository
    )

    constructor(deferrableSurface: DeferrableSurface) : this(
        TO_APPLY = 5,
        target = deferrableSurface
    )

    constructor(future: ListenableFuture<Void?>) : this(
        TO_APPLY = 6,
        target = future
    )

    constructor(streamStateObserver: PreviewStreamStateObserver) : this(
        TO_APPLY = 7, target = streamStateObserver
    )

    constructor(textureViewImplementation: TextureViewImplementation) : this(
        TO_APPLY = 8, target = textureViewImplementation
    )

    constructor(eventListener: EventListener) : this(
        TO_APPLY = 9, target = eventListener
    )

    constructor(classesTypes: Array<KaasDevice.Type>) : this(
        TO_APPLY = 10, target = classesTypes
    )

    constructor(connectionSingle: RxBleConnection) : this(
        TO_APPLY = 11, target = connectionSingle
    )

    constructor(notification: Notification) : this(
        TO_APPLY = 12, target = notification
    )

    constructor(callable: isSessionOpened.Callable) : this(
        TO_APPLY = 13, target = callable
    )

    constructor(transportBackend: CctTransportBackend) : this(
        TO_APPLY = 14, target = transportBackend
    )

    constructor(eventStore: EventStore) : this(
        TO_APPLY = 15, target = eventStore
    )

    constructor(uploader: Uploader) : this(
        TO_APPLY = 16, target = uploader
    )

    constructor(clientHealthMetricsStore: ClientHealthMetricsStore) : this(
        TO_APPLY = 17, target = clientHealthMetricsStore
    )

    constructor(workInitializer: WorkInitializer) : this(
        TO_APPLY = 18, target = workInitializer
    )

    constructor(crashlyticsNativeComponentDeferredProxy: CrashlyticsNativeComponentDeferredProxy) : this(
        TO_APPLY = 22,
        target = crashlyticsNativeComponentDeferredProxy
    )

    constructor(sessionReportingCoordinator: SessionReportingCoordinator) : this(
        TO_APPLY = 23,
        target = sessionReportingCoordinator
    )

    constructor(latch: CountDownLatch) : this(TO_APPLY = 24, target = latch)

    constructor(fetchResponse: ConfigFetchHandler.FetchResponse) : this(TO_APPLY = 25, target = fetchResponse)

    constructor(connector: AccmCarConnector) : this(TO_APPLY = 26, target = connector)

    constructor(emitter: ObservableEmitter<Unit>) : this(TO_APPLY = 27, target = emitter)

    constructor(fcmTokenUpdater: FCMTokenUpdater) : this(TO_APPLY = 28, target = fcmTokenUpdater)

    constructor(viewProxy: BadgeTransferKeyViewProxy) : this(
        TO_APPLY = 29,
        target = viewProxy
    )

    /**
     * Code 21 is declared after 29, and no constructor uses 19 or 20.
     */
    constructor(dlcUuidMap: Map<Long, MutableSet<SQLiteEventStore.Metadata>>) : this(
        TO_APPLY = 21, target = dlcUuidMap
    )

    override fun apply(input: Any?): Any? { // function
        when (TO_APPLY) {
            7 -> {
                val observer = target as PreviewStreamStateObserver
                observer.a(PreviewView.StreamState.STREAMING)
                return null
            }
            14 -> { // transportBackend send request
                val backend = target as CctTransportBackend
                val request = input as CctTransportBackend.HttpRequest
                Logging.a(
                    "CctTransportBackend",
                    "Making request to: %s",
                    request.a
                )
                val connection = request.a.openConnection() as HttpURLConnection
                // 30 * 1000 = 30000 ms to connect. The read timeout comes from the backend
                // instead.
                connection.setConnectTimeout(30 * 1000)
                connection.setReadTimeout(backend.g)
                connection.setDoOutput(true)
                // Redirects are not followed, so a 301, 302 or 307 is handed back to the caller
                // with its Location header.
                connection.setInstanceFollowRedirects(false)
                connection.setRequestMethod("POST")
                connection.setRequestProperty(
                    "User-Agent",
                    String.format(
                        "datatransport/%s android/",
                        "3.1.2"
                    )
                )
                // The request body is always gzipped below, so this header is sent
                // unconditionally.
                connection.setRequestProperty("Content-Encoding", "gzip")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept-Encoding", "gzip")
                val apiKey = request.c
                // The API key header is sent only when the request carries one.
                if (apiKey != null) {
                    connection.setRequestProperty("X-Goog-Api-Key", apiKey)
                }
                // Only writing the gzipped body is guarded here. An IOException from reading the
                // status code or the response body propagates to the caller.
                try {
                    connection.outputStream.use { output ->

                        GZIPOutputStream(output).use { gzipOutputStream ->

                            backend.a.a(
                                request.b,
                                BufferedWriter(OutputStreamWriter(gzipOutputStream))
                            )
                        }
                    }
                } catch (e: ConnectException) {
                    Logging.c(
                        "CctTransportBackend",
                        "Couldn't open connection, returning with 500",
                        e
                    )
                    return CctTransportBackend.HttpResponse(
                        500,
                        null,
                        0L
                    )
                } catch (e: UnknownHostException) {
                    Logging.c(
                        "CctTransportBackend",
                        "Couldn't open connection, returning with 500",
                        e
                    )
                    return CctTransportBackend.HttpResponse(
                        500,
                        null,
                        0L
                    )
                } catch (e: EncodingException) {
                    Logging.c(
                        "CctTransportBackend",
                        "Couldn't encode request, returning with 400",
                        e
                    )
                    return CctTransportBackend.HttpResponse(
                        400,
                        null,
                        0L
                    )
                } catch (e: IOException) {
                    Logging.c(
                        "CctTransportBackend",
                        "Couldn't encode request, returning with 400",
                        e
                    )
                    return CctTransportBackend.HttpResponse(
                        400,
                        null,
                        0L
                    )
                }

                val responseCode = connection.responseCode
                Logging.e("CctTransportBackend", "Status Code: $responseCode")
                Logging.e(
                    "CctTransportBackend",
                    "Content-Type: " + connection.getHeaderField("Content-Type")
                )
                Logging.e(
                    "CctTransportBackend",
                    "Content-Encoding: " + connection.getHeaderField("Content-Encoding")
                )

                // Only these three codes carry a redirect URL. Any other non-200 code, including
                // other 3xx codes, returns with no URL and a wait of 0.
                if (responseCode == 302
                    || responseCode == 301
                    || responseCode == 307
                ) {
                    val redirect = connection.getHeaderField("Location")
                    return CctTransportBackend.HttpResponse(
                        responseCode,
                        URL(redirect),
                        0L
                    )
                }
                if (responseCode != 200) {
                    return CctTransportBackend.HttpResponse(
                        responseCode,
                        null,
                        0L
                    )
                }

                // The body is decompressed only when the server labels it gzip. Otherwise the raw
                // stream is parsed.
                connection.inputStream.use { input1 ->

                    val newInputStream =
                        if (("gzip" == connection.getHeaderField("Content-Encoding"))
                        ) GZIPInputStream(input1) else input1
                    newInputStream.use { inputStream ->

                        val nextRequestWaitMillis = (LogResponse.a(
                            BufferedReader(
                                InputStreamReader(
                                    inputStream
                                )
                            )
                        ) as AutoValue_LogResponse).a
                        return CctTransportBackend.HttpResponse(
                            responseCode,
                            null,
                            nextRequestWaitMillis
                        )
                    }
                }
            }
            else -> {
                // Any code other than 7 and 14 lands here, so this branch is only correct for the
                // map given with code 21 and a Cursor input. The map must be mutable at runtime
                // even though that constructor accepts a read-only Map type.
                val dlcUuidMap = target as MutableMap<Long, MutableSet<SQLiteEventStore.Metadata>>
                val cursor = input as Cursor
                // Rows are grouped by the long in column 0, and each group's set is created on
                // first sight. For example, rows (5,x,y), (5,p,q), (9,x,y) give two entries, with
                // 5 holding two items. An empty cursor leaves the map unchanged.
                while (cursor.moveToNext()) {
                    val backendName = cursor.getLong(0)
                    var set: MutableSet<SQLiteEventStore.Metadata>? = dlcUuidMap[backendName]
                    if (set == null) {
                        set = HashSet()
                        dlcUuidMap[backendName] = set
                    }
                    set.add(
                        SQLiteEventStore.Metadata(
                            cursor.getString(1),
                            cursor.getString(2),
                        )
                    )
                }
                return null
            }
        }
    }

    /**
     * The returned string serves only as the future's debug tag. The completer is stored on the
     * target, under the target's lock where one is taken, so it can be completed later.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? { // resolver
        when (TO_APPLY) {
            1 -> {
                val session = target as SynchronizedCaptureSessionImpl
                session.r = completer
                return "StartStreamingFuture[session=$session]"
            }
            3 -> {
                val reader = target as ProcessingImageReader
                synchronized(reader.a) {
                    reader.k = completer
                    return "ProcessingImageReader-close"
                }
            }
            4 -> {
                val repository = target as CameraRepository
                synchronized(repository.a) {
                    repository.e = completer
                    return "CameraRepository-deinit"
                }
            }
            // Unlike codes 3 and 4, the tag is built after the lock is released. Nothing returned
            // depends on the guarded state.
            5 -> {
                val surface = target as DeferrableSurface
                synchronized(surface.a) {
                    surface.d = completer
                }
                return "DeferrableSurface-termination($surface)"
            }
            6 -> {
                val future = target as ListenableFuture<Void?>
                Futures.g(
                    false,
                    future, Futures.a,
                    completer,
                    CameraXExecutors.a()
                )
                return "nonCancellationPropagating[$future]"
            }
            else -> {
                (target as TextureViewImplementation).k.set(completer)
                return "textureViewImpl_waitForNextFrame"
            }
        }
    }

    /**
     * This runs once the native component's provider becomes available. provider.get() is called
     * immediately, so the component is resolved at this point.
     */
    override fun handle(provider: Provider<CrashlyticsNativeComponent>) {
        val crashlyticsNativeComponentDeferredProxy =
                target as CrashlyticsNativeComponentDeferredProxy
        Logger.a.b("Crashlytics native component now available.")
        (crashlyticsNativeComponentDeferredProxy.b).set(
            provider.get()
        )
    }

    override fun onChanged(t: Any?) {
        (target as Camera2CameraInfoImpl.RedirectableLiveData<Any?>).j(t)
    }

    override fun subscribe(emitter: ObservableEmitter<Any?>) {
        KaasDeviceImpl.j(target as RxBleConnection, emitter)
    }

    /**
     * Returning false for other items leaves them to other menu handlers.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val badgeTransferKeyViewProxy = target as BadgeTransferKeyViewProxy
        if (item.itemId == R.id.action_close) {
            (badgeTransferKeyViewProxy.presenter as BadgeTransferKeyDef.IPresenter).close()
            return true
        }
        return false
    }

    override fun subscribe(emitter: SingleEmitter<Any?>) {
        when (TO_APPLY) {
            13 -> isSessionOpened.k(target as isSessionOpened.Callable, emitter)
            else -> {
                val connector = target as AccmCarConnector
                val ctx = connector.context
                var success = false
                // Success requires both an available network and a 2xx reply to a HEAD request on
                // the base URL plus "/init". Any IOException counts as failure.
                if (NetworkUtil.isNetworkAvailable(ctx)) {
                    try {
                        val url = URL(ctx.getString(R.string.default_base_url) + "/init")
                        val request: Request = Request.Builder()
                            .url(url)
                            .head()
                            .build()

                        // Connect, write and read are each capped at one second, so an unreachable
                        // host fails fast.
                        val client: OkHttpClient = OkHttpClient.Builder()
                            .writeTimeout(1, TimeUnit.SECONDS)
                            .readTimeout(1, TimeUnit.SECONDS)
                            .connectTimeout(1, TimeUnit.SECONDS)
                            .build()
                        success = FirebasePerfOkHttpClient.execute(
                            client.newCall(
                                request
                            )
                        ).isSuccessful
                    } catch (e: IOException) {
                        success = false
                    }
                }
                if (!success) {
                    val error = NetworkError()
                    // When b refuses the error and returns false, it goes to RxJavaPlugins.b
                    // instead of being dropped.
                    if (!(emitter as SingleCreate.Emitter<Any?>).b(error)) {
                        RxJavaPlugins.b(error)
                    }
                } else {
                    (emitter as SingleCreate.Emitter<Any?>).a(true)
                }
            }
        }
    }

    /**
     * Code 10 filters scan results by the given device types. Every other code, meaning 12 in
     * practice, matches segment responses against the stored notification.
     */
    override fun test(value: Any?): Boolean {
        return when (TO_APPLY) {
            10 -> KaasBleClientImpl.b(target as Array<KaasDevice.Type>, value as ScanResult)
            else -> TransferServiceImpl.a(target as Notification, value as SegResponse)
        }
    }

    override fun execute(): Any? {
        when (TO_APPLY) {
            15 -> return (target as EventStore).e()
            16 -> {
                (target as Uploader).i.a()
                return null
            }
            17 -> return (target as ClientHealthMetricsStore).d()
            else -> {
                val workInitializer = target as WorkInitializer
                for (context: TransportContext in workInitializer.b.F()) workInitializer.c
                    .a(context, 1)
                return null
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        when (TO_APPLY) {
            23 -> {
                val reportEnqueued: Boolean
                // The report file is deleted only after a successful enqueue. A failed delete is
                // logged but still counts as enqueued. A failed task leaves the file in place and
                // returns false.
                if (task.o()) {
                    val crashlyticsReportWithSessionId = task.k() as CrashlyticsReportWithSessionId
                    Logger.a.b(
                        "Crashlytics report successfully enqueued to DataTransport: " +
                                crashlyticsReportWithSessionId.c()
                    )
                    val reportFile: File = crashlyticsReportWithSessionId.b()
                    val deleted = reportFile.delete()
                    if (deleted) {
                        Logger.a.b(
                            "Deleted report file: ${reportFile.path}"
                        )
                    } else {
                        Logger.a.f(
                            "Crashlytics could not delete report file: ${reportFile.path}"
                        )
                    }
                    reportEnqueued = true
                } else {
                    val exception = task.j()
                    // The warning is written only when the logger allows WARN.
                    if (Logger.a.a(Log.WARN)) {
                        Log.w(
                            "FirebaseCrashlytics",
                            "Crashlytics report could not be enqueued to DataTransport",
                            exception
                        )
                    }
                    reportEnqueued = false
                }
                return reportEnqueued
            }
            else -> {
                // The latch counts down whatever the task's outcome, so a waiting thread is
                // released on failure too.
                val latch = target as CountDownLatch
                latch.countDown()
                return null
            }
        }
    }

    override fun then(configContainer: Any?): Task<Any?> {
        // The continuation's input is ignored, and the result is always the FetchResponse captured
        // at construction.
        val localFetchResponse = target as ConfigFetchHandler.FetchResponse
        return Tasks.e<Any?>(localFetchResponse)
    }

    override fun onComplete(fcmToken: Task<Any?>) {
        val fcmTokenUpdater = target as FCMTokenUpdater
        // A null token is neither stored nor pushed. The token is saved to preferences before
        // updateWithFcmToken runs.
        if (fcmToken.o()) {
            val newToken = fcmToken.k() as String?
            if (newToken != null) {
                BaseVirtuoGcmListenerService.setFcmToken(
                    fcmTokenUpdater.preference,
                    newToken
                )
                fcmTokenUpdater.updateWithFcmToken(newToken)
            }
        } else {
            VLog.log(3, null, "getInstanceId failed", fcmToken.j())
        }
    }

    /**
     * The key argument is ignored. Each switch emits exactly one Unit and then calls a() on the
     * emitter.
     */
    override fun onKeySwitched(key: OtaKey?) {
        val emitter = target as ObservableCreate.CreateEmitter<Any?>
        emitter.onNext(Unit)
        emitter.a()
    }
}
