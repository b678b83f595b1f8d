/*
 * Packs seventeen unrelated callbacks into one class: each secondary constructor fixes a kind code
 * and stores two captured arguments, and each interface method casts firstArg and secondArg back
 * to the types its constructor took. The callbacks cover CameraX option copying and capture
 * futures, Rx sources for BLE transfer, OTA connection and key handling, transport-runtime
 * critical sections, deferred providers, a Crashlytics schedule result, a remote-config fetch
 * continuation, bottom-sheet insets and two damage-screen observers. Methods serving several kinds
 * branch on kind, and their else branch assumes the last kind without checking it, so an instance
 * must only be handed to the interface its constructor matches.
 */
package app.callbacks2

import android.view.Surface
import android.view.View
import androidx.appcompat.widget.e_2
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.ImageCapture
import androidx.camera.core.`ImageCapture$4`
import androidx.camera.core.`ImageCapture$6`
import androidx.camera.core.Logger
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.impl.utils.futures.ChainingListenableFuture
import androidx.camera.core.impl.utils.futures.FutureChain
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.impl.utils.futures.`Futures$1`
import androidx.camera.view.TextureViewImplementation
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.QueueOperation
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.TransferOperation
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.QueueReleaseInterface
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueueImpl
import com.solraria.kaas.core.VirtualKeyPrivate
import com.solraria.kaas.core.security.c.SecurityControllerImpl
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.components.OptionalProvider
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.briraren.app.core.events.Event
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.manager.car.ota.OtaDisconnectCallback
import com.briraren.app.core.manager.car.ota.OtaReconnectCallback
import com.briraren.app.ui.fragment.BaseBottomSheetDialogFragment
import com.briraren.app.ui.fragment.FragmentBottomSheetDialog
import com.briraren.app.ui.presentation.screens.damage.facesummary.DamageFaceSummaryDef
import com.briraren.app.ui.presentation.screens.damage.facesummary.DamageFaceSummaryPresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixDef
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixPresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.view.windowInsets
import com.callebex.sdk.service.Ble
import app.callbacks.ImageCaptureStep
import app.capture.ImageAvailableDispatcher
import app.capture.FutureCancelRunnable
import app.capture.PrecaptureAsyncFunction
import app.capture.SwitchFunction
import app.preview.SurfaceResultConsumer
import java.util.Date
import java.util.concurrent.Executor
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Each instance serves one callback, selected by [kind] from the constructor used.
class CallbackDispatcher private constructor(
    val kind: Int,
    val firstArg: Any?,
    val secondArg: Any?
) : Config.OptionMatcher,
    CallbackToFutureAdapter.Resolver<Any?>,
    ObservableOnSubscribe<Any?>,
    FlowableOnSubscribe<Any?>,
    SynchronizationGuard.CriticalSection<Any?>,
    Deferred.DeferredHandler<Any?>,
    TransportScheduleCallback,
    Continuation<Any?, Any?>,
    OnApplyWindowInsetsListener,
    Observer<Any?> {

    /**
     * Kind codes run 0 to 16, one per constructor; the multi-kind methods below switch only on
     * this code, so a new constructor needs an unused code and a branch in the method it serves.
     */
    constructor(builder: CaptureRequestOptions.Builder, config: Config) : this(0, builder, config)

    constructor(imageCapture: ImageCapture?, request: ImageCapture.ImageCaptureRequest?) : this(1, imageCapture, request)

    constructor(imageCapture: ImageCapture, state: ImageCapture.TakePictureState) : this(2, imageCapture, state)

    constructor(textureView: TextureViewImplementation, surface: Surface) : this(3, textureView, surface)

    constructor(operation: QueueOperation, release: QueueReleaseInterface) : this(4, operation, release)

    constructor(queue: TransferOperationQueueImpl, operation: TransferOperation) : this(5, queue, operation)

    constructor(command: SecurityControllerImpl, key: VirtualKeyPrivate) : this(6, command, key)

    constructor(uploader: Uploader, items: Iterable<*>) : this(7, uploader, items)

    constructor(uploader: Uploader, map: Map<*, *>) : this(8, uploader, map)

    constructor(first: Deferred.DeferredHandler<*>, second: Deferred.DeferredHandler<*>) : this(9, first, second)

    constructor(source: TaskCompletionSource<*>, report: CrashlyticsReportWithSessionId) : this(10, source, report)

    constructor(handler: ConfigFetchHandler, date: Date) : this(11, handler, date)

    constructor(ble: Ble, connector: OtaCarConnector) : this(12, ble, connector)

    constructor(connector: OtaCarConnector, trace: Trace) : this(13, connector, trace)

    constructor(fragment: BaseBottomSheetDialogFragment, dialog: FragmentBottomSheetDialog) : this(14, fragment, dialog)

    constructor(view: DamageFaceSummaryDef.IView, presenter: DamageFaceSummaryPresenter) : this(15, view, presenter)

    constructor(view: TorreTixDef.IView, presenter: TorreTixPresenter) : this(16, view, presenter)

    /**
     * Kind 0: each option the search matches is copied from config into the builder's mutable
     * config with the priority and value it has in config, and returning true lets the search
     * continue so every match is copied.
     */
    override fun onOptionMatched(option: Config.Option<*>): Boolean {
        val builder = firstArg as CaptureRequestOptions.Builder
        val config = secondArg as Config
        @Suppress("UNCHECKED_CAST")
        val matchedOption = option as Config.Option<Any?>
        builder.mutableConfig.insertOption(
            matchedOption,
            config.getOptionPriority(matchedOption),
            config.retrieveOption(matchedOption)
        )
        return true
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            // Kind 1 builds the take-picture pipeline and ties its outcome to completer; the
            // stages chain in a fixed order on executor imageCapture.t: pre-capture future,
            // PrecaptureAsyncFunction step 0, step 1, the SwitchFunction transform, then
            // ImageCaptureStep.
            1 -> {
                val imageCapture = firstArg as ImageCapture
                val request = secondArg as ImageCapture.ImageCaptureRequest

                // The completer is also handed to ImageAvailableDispatcher, before any capture
                // stage is chained.
                imageCapture.B.g(
                    ImageAvailableDispatcher(completer),
                    CameraXExecutors.d()
                )

                val state = ImageCapture.TakePictureState()

                // The null check and the set run under the lock on q, so only the first caller
                // that finds q empty fills it from B().
                synchronized(imageCapture.q) {
                    if (imageCapture.q.get() == null) {
                        imageCapture.q.set(imageCapture.B())
                    }
                }

                // Build preCapture future
                val preCaptureFuture = if (imageCapture.p || imageCapture.B() == 0) {
                    // This branch is taken when p is true or B() returns 0; for any other B()
                    // value the chain starts from Futures.d(null).
                    imageCapture.l.d(`ImageCapture$6`(imageCapture), 0L, null)
                } else {
                    Futures.d(null)
                }

                // Wiring the chain of capture steps
                val chain = FutureChain.a(preCaptureFuture)
                    .c(PrecaptureAsyncFunction(imageCapture, state, 0), imageCapture.t)
                    .c(PrecaptureAsyncFunction(imageCapture, state, 1), imageCapture.t)

                val switchFunction = SwitchFunction.INSTANCE
                val captureExecutor = imageCapture.t

                // SwitchFunction is wrapped in Futures$1 and applied to the chain's result by a
                // ChainingListenableFuture, which chain.v.e registers on executor t.
                val transformFunction = `Futures$1`(switchFunction)
                val future = ChainingListenableFuture(transformFunction, chain)
                chain.v.e(future, captureExecutor)

                val captureChain = FutureChain.a(future)
                    .c(ImageCaptureStep(imageCapture, request), imageCapture.t)

                // ImageCapture$4 gets the same state and the completer, and
                // Futures.CallbackListener feeds it the capture chain's outcome on executor t.
                val captureCallback = `ImageCapture$4`(imageCapture, state, completer)
                val callbackExecutor = imageCapture.t

                val listener = Futures.CallbackListener(captureChain, captureCallback)
                captureChain.v.e(listener, callbackExecutor)

                // FutureCancelRunnable, aimed at the capture chain, is registered on completer.c
                // with CameraXExecutors.a() only when that future is non-null.
                val cancelRunnable = FutureCancelRunnable(captureChain, 0)
                val directExecutor: Executor = CameraXExecutors.a()
                val completerFuture = completer.c
                if (completerFuture != null) {
                    completerFuture.e(cancelRunnable, directExecutor)
                }

                // The returned string is the debug tag CallbackToFutureAdapter attaches to the
                // future, not a result value.
                return "takePictureInternal"
            }

            // Kind 2 sets state.b to true before calling f(true) on the camera control, then
            // registers e_2 wrapping completer on the returned future with CameraXExecutors.a().
            2 -> {
                val imageCapture = firstArg as ImageCapture
                val state = secondArg as ImageCapture.TakePictureState

                val defaults = ImageCapture.H
                val cameraControl = imageCapture.b()
                state.b = true

                val future = cameraControl.f(true)
                future.e(e_2(completer), CameraXExecutors.a())

                return "openTorch"
            }

            else -> {
                // Kind 3, the else branch, hands surface to the texture view's request h with
                // SurfaceResultConsumer wrapping completer; the debug tag reads h again after the
                // call.
                val textureView = firstArg as TextureViewImplementation
                val surface = secondArg as Surface
                Logger.a("TextureViewImpl", "Surface set on Preview.", null)
                val request = textureView.h

                request.a(surface, CameraXExecutors.a(), SurfaceResultConsumer(completer))

                return "provideSurface[request=" + textureView.h + " surface=" + surface + "]"
            }
        }
    }

    /**
     * Kind 9 forwards the same provider to firstHandler and then to secondHandler, so the first
     * handler runs before the second.
     */
    override fun handle(provider: Provider<Any?>) {
        val firstHandler = firstArg as Deferred.DeferredHandler<Any?>
        val secondHandler = secondArg as Deferred.DeferredHandler<Any?>
        val defaultHandler = OptionalProvider.c
        firstHandler.handle(provider)
        secondHandler.handle(provider)
    }

    override fun onApplyWindowInsets(view: View, compat: WindowInsetsCompat): WindowInsetsCompat {
        // Kind 14 reads insets from the bottom-sheet dialog's own window rather than from compat:
        // b(7) is taken from them and its b value is stored as fragment.insetBottom, or 0 when the
        // window insets or b(7) are null; compat is returned untouched.
        val fragment = firstArg as BaseBottomSheetDialogFragment
        val bottomSheetDialog = secondArg as FragmentBottomSheetDialog

        val insetsType = FragmentBottomSheetDialog.insetsType
        val dialogInsets = windowInsets(bottomSheetDialog.window)
        val insets: Insets? = dialogInsets?.b(7)

        val insetSize = insets?.b ?: 0
        fragment.insetBottom = insetSize
        return compat
    }

    override fun subscribe(emitter: ObservableEmitter<Any?>) {
        when (kind) {
            // Kinds 4 and 5 pass their two arguments plus the emitter to static helpers on the
            // first argument's own class.
            4 -> {
                QueueOperation.a(firstArg as QueueOperation, secondArg as QueueReleaseInterface, emitter)
            }

            5 -> {
                TransferOperationQueueImpl.b(
                    firstArg as TransferOperationQueueImpl,
                    secondArg as TransferOperation,
                    emitter
                )
            }

            // Kind 12 gives ble.disconnect an OtaDisconnectCallback that holds the emitter and the
            // connector.
            12 -> {
                val ble = firstArg as Ble
                val connector = secondArg as OtaCarConnector
                ble.disconnect(OtaDisconnectCallback(emitter, connector))
            }

            else -> {
                // Kind 13 calls connect(true, ...) on the connector's handler's ble with an
                // OtaReconnectCallback holding trace, emitter and connector; when that ble is null
                // no call is made and nothing is emitted here.
                val connector = firstArg as OtaCarConnector
                val trace = secondArg as Trace
                val ble = connector.connectionHandler.ble
                ble?.connect(true, OtaReconnectCallback(trace, emitter, connector))
            }
        }
    }

    override fun subscribe(emitter: FlowableEmitter<Any?>) {
        // Kind 6 is the only Flowable source; controller, key and emitter go to
        // SecurityControllerImpl.k unchanged.
        SecurityControllerImpl.k(firstArg as SecurityControllerImpl, secondArg as VirtualKeyPrivate, emitter)
    }

    /**
     * Runs as a transport-runtime critical section for kinds 7 and 8; both branches only write, so
     * the result is always null.
     */
    override fun execute(): Any? {
        when (kind) {
            7 -> {
                val uploader = firstArg as Uploader
                val items = secondArg as Iterable<*>
                uploader.c.m(items)
            }

            else -> {
                // case 8
                val uploader = firstArg as Uploader
                val map = secondArg as Map<*, *>

                // Each entry becomes one call with reason INVALID_PAYLOD: an entry "logs" to 3
                // becomes f(3, INVALID_PAYLOD, "logs"); keys must be non-null Strings and values
                // non-null Ints, or the casts throw.
                for (entry in map.entries) {
                    uploader.i.f(entry.value as Int, LogEventDropped.Reason.INVALID_PAYLOD, entry.key as String)
                }
            }
        }
        return null
    }

    /**
     * Kind 10: a non-null exception goes to source.a, otherwise the report goes to source.a.u, so
     * each schedule result takes exactly one of the two paths.
     */
    override fun onSchedule(exception: Exception?) {
        val source = firstArg as TaskCompletionSource<Any?>
        val report = secondArg as CrashlyticsReportWithSessionId
        val transform = DataTransportCrashlyticsReportSender.b
        if (exception != null) {
            source.a(exception)
        } else {
            source.a.u(report)
        }
    }

    override fun onChanged(o: Any?) {
        when (kind) {
            // Kind 15 reacts only to NewDamageAdded; the content type is checked before
            // getContentIfNotHandled is called, so other event types never reach that call, and a
            // null result skips the refresh.
            15 -> {
                val view = firstArg as DamageFaceSummaryDef.IView
                val presenter = secondArg as DamageFaceSummaryPresenter
                @Suppress("UNCHECKED_CAST")
                val event = o as Event<*>
                if (event.content is TorreTixViewModel.TorreTixEvent.NewDamageAdded) {
                    val damageDetected = event.getContentIfNotHandled() as TorreTixViewModel.TorreTixEvent?
                    if (damageDetected != null) {
                        val globalZone = presenter.viewModel.getDisplayReview(presenter.carGlobalZone)
                        view.showGlobalZoneDamageReview(globalZone)
                    }
                }
            }
            else -> {
                // Kind 16, the else branch, follows the same pattern for DamageReviewsUpdated,
                // then reloads all reviews from the presenter's view model and shows them.
                val view = firstArg as TorreTixDef.IView
                val presenter = secondArg as TorreTixPresenter
                @Suppress("UNCHECKED_CAST")
                val event = o as Event<*>
                if (event.content is TorreTixViewModel.TorreTixEvent.DamageReviewsUpdated) {
                    val torreTixEvent = event.getContentIfNotHandled() as TorreTixViewModel.TorreTixEvent?
                    if (torreTixEvent != null) {
                        val reviews = presenter.viewModel.getAllReviews()
                        view.showDamageReviews(reviews)
                    }
                }
            }
        }
    }

    /**
     * Kind 11 writes the fetch status under the lock metadataClient.b: when task.o() holds, status
     * -1 and the date's time in milliseconds are written; otherwise a throttling exception writes
     * 2, any other exception writes 1, and a null exception writes nothing.
     */
    override fun then(task: Task<Any?>): Any? {
        val handler = firstArg as ConfigFetchHandler
        val date = secondArg as Date
        val fetchIntervals = ConfigFetchHandler.j
        if (task.o()) {
            val metadataClient = handler.g
            synchronized(metadataClient.b) {
                val editor = metadataClient.a.edit()
                editor.putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.time).apply()
            }
        } else {
            val e = task.j()
            if (e != null) {
                if (e is FirebaseRemoteConfigFetchThrottledException) {
                    val metadataClient = handler.g
                    synchronized(metadataClient.b) {
                        metadataClient.a.edit().putInt("last_fetch_status", 2).apply()
                    }
                } else {
                    val metadataClient = handler.g
                    synchronized(metadataClient.b) {
                        metadataClient.a.edit().putInt("last_fetch_status", 1).apply()
                    }
                }
            }
        }
        // Returning the same task passes the original result or failure on to the next step
        // unchanged.
        return task
    }
}
