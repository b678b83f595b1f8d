package app.obroren

import com.solraria.kaas.library.internal.session.SessionCommands
import com.solraria.kaas.library.internal.session.SessionHandler
import com.solraria.kaas.library.internal.session.state.SessionEvent
import com.solraria.kaas.library.internal.session.state.SessionState
import com.solraria.kaas.library.internal.session.state.StateObserver
import com.solraria.kaas.library.internal.transport.TransportReceiver
import com.solraria.kaas.library.internal.transport.TransportSender
import com.solraria.kaas.library.model.TransportMessage
import com.solraria.kaas.library.push.KAASFirebaseMessagingService
import com.solraria.kaas.logging.Plop
import com.briraren.app.core.manager.car.VehicleData
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog

import io.reactivex.functions.Consumer

/**
 * Consumer whose handling of the received value is chosen by [selector].
 */
class ResultDispatcher(
    val selector: Int
) : Consumer<Any> {
    /**
     * Behaviour is fixed by selector alone. A value of the wrong type for that selector throws
     * ClassCastException from accept.
     */
    override fun accept(value: Any) {
        when (this.selector) {
            0 -> SessionHandler.onError(value as Throwable)
            1 -> StateObserver.onState(value as SessionState)
            2 -> StateObserver.onEvent(value as SessionEvent)
            3 -> StateObserver.onEventHandled(value as SessionEvent)
            4 -> Plop.w(value as Throwable)
            5 -> SessionCommands.onCommands(value as List<*>)
            6 -> TransportSender.onResponse(value as TransportMessage)
            7 -> TransportSender.onError(value as Throwable)
            8 -> TransportReceiver.onMessage(value as TransportMessage)
            9 -> TransportReceiver.onError(value as Throwable)
            10 -> KAASFirebaseMessagingService.onRegistrationResult(value as Boolean)
            11 -> KAASFirebaseMessagingService.onRegistrationError(value as Throwable)
            // The exception is recorded before it is logged. Both run on every value.
            12 -> {
                val e = value as Throwable
                CrashlyticsUtil.recordException(e)
                VLog.log("rxjava error $e")
            }
            // This only checks the type: VehicleData is accepted and ignored, and any other value
            // throws.
            13 -> {
                value as VehicleData
            }
            else -> {
            }
        }

    }

    /**
     * These are shared single instances. Their only state is selector, so one can serve many
     * subscriptions. Field names do not change routing; for example, rxErrorHandler uses 8 and
     * forwards to TransportReceiver.onMessage.
     */
    companion object {
        @JvmField
        val callableErrorHandler = ResultDispatcher(0)
        @JvmField
        val stateHandler = ResultDispatcher(1)
        @JvmField
        val asyncHandler = ResultDispatcher(2)
        @JvmField
        val asyncStartHandler = ResultDispatcher(3)
        @JvmField
        val asyncCompleteHandler = ResultDispatcher(4)
        @JvmField
        val listHandler = ResultDispatcher(5)
        @JvmField
        val callableResultHandler = ResultDispatcher(6)
        @JvmField
        val callableErrorLogger = ResultDispatcher(7)
        @JvmField
        val rxErrorHandler = ResultDispatcher(8)
        @JvmField
        val rxErrorLogger = ResultDispatcher(9)
        @JvmField
        val messagingSuccessHandler = ResultDispatcher(10)
        @JvmField
        val messagingErrorHandler = ResultDispatcher(11)
        @JvmField
        val crashReportHandler = ResultDispatcher(12)
        @JvmField
        val vehicleDataHandler = ResultDispatcher(13)
        /**
         * No branch handles 14, so this handler accepts and ignores every value.
         */
        @JvmField
        val presenterHandler = ResultDispatcher(14)
    }
}
