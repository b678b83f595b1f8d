package app.obroren

import com.briraren.app.core.manager.car.VehicleData

import io.reactivex.functions.Consumer

/**
 * Consumer whose handling of the received value is chosen by [selector].
 * Only the ACCM car connector's vehicle data arm (13) is handled here.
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
     * subscriptions.
     */
    companion object {
        @JvmField
        val vehicleDataHandler = ResultDispatcher(13)
    }
}
