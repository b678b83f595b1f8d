/*
 * Maps values from the car connection, with `kind` choosing the branch. Kind 0 takes a connected
 * flag. When it is true, the connection is marked ready. When it is false and no live connect
 * subscription exists, the mapper subscribes once to connection-state events and starts a connect,
 * sending results to AccmErrorHandler kind 2 and errors to kind 3. Any other kind turns a
 * VehicleDataResponse into VehicleData, publishes it as Ready and returns it. It throws
 * NoDataException when the odometer reading is missing or not positive.
 */
package accm

import android.location.Location
import com.solraria.kaas.ble.internal.EventDispatchConsumer
import com.solraria.kaas.library.KAAS
import com.solraria.kaas.library.external.VehicleDataResponse
import com.solraria.kaas.library.external.Unit as KaasUnit
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.FuelUnit
import com.briraren.app.core.manager.car.MileageUnit
import com.briraren.app.core.manager.car.VehicleData
import com.briraren.app.core.manager.car.accm.AccmCarConnector
import com.briraren.app.core.manager.car.accm.NoDataException
import io.reactivex.Flowable
import io.reactivex.functions.Function

class AccmVehicleDataMapper(private val connector: AccmCarConnector, private val kind: Int) : Function<Any, Any> {
    @Throws(NoDataException::class)
    override fun apply(value: Any): Any {
        return when (this.kind) {
            0 -> {
                val connected = value as Boolean
                if (connected) {
                    this.connector.connectionHandler.connectionState.value = ConnectionState.Ready(connector.getVehicleData())
                } else {
                    val disposable = connector.connectionHandler.connectionDisposable
                    // A new connect starts only when there is no subscription or the last one was
                    // disposed, so repeated false values while connecting do not open parallel
                    // connections.
                    if (disposable == null || disposable.isDisposed) {
                        val handler = connector.connectionHandler
                        // Connection state changes are observed only once per handler
                        if (!handler.isObservingConnectionState) {
                            // The flag is set before subscribing, and it is never cleared here, so
                            // the event stream is subscribed at most once per handler.
                            handler.isObservingConnectionState = true
                            (KAAS.shared.connectionStateChanged().reactivex() as Flowable<*>)
                                .subscribe(EventDispatchConsumer(handler))
                        }
                        // Errors go to kind 3, which falls into AccmErrorHandler's throwable
                        // branch.
                        connector.connectionHandler.connectionDisposable =
                            (KAAS.shared.connect().reactivex() as Flowable<*>)
                                .subscribe(AccmErrorHandler(connector = connector, kind = 2), AccmErrorHandler(connector = connector, kind = 3))
                    }
                }
                // Kind 0 is used only for its side effects, so it returns Unit instead of data.
                Unit
            }
            else -> {
                val response = value as VehicleDataResponse
                // A missing odometer becomes 0, which fails the check below and throws
                // NoDataException; for example, 0.0 throws while 12.5 goes on.
                val odometerValue: Float = response.odometer?.value ?: 0.0f
                if (odometerValue > 0.0f) {
                    // Any unit other than MILES, including a null unit, is treated as kilometres.
                    val mileageUnit: MileageUnit = if (response.odometer?.unit == KaasUnit.MILES) MileageUnit.MILES else MileageUnit.KM
                    // A null fuel level or an unlisted unit falls back to LITER; both gallon kinds
                    // map to GALLON.
                    val fuelUnit: FuelUnit = when (response.fuelLevel?.unit) {
                        KaasUnit.PERCENT -> FuelUnit.PERCENTAGE
                        KaasUnit.LITERS -> FuelUnit.LITER
                        KaasUnit.GALLONS_US,
                        KaasUnit.GALLONS_UK -> FuelUnit.GALLON
                        else -> FuelUnit.LITER
                    }
                    val vehicleData = VehicleData(
                        odometerUnit = mileageUnit,
                        mileageCurrent = odometerValue,
                        fuelUnit = fuelUnit,
                        energyCurrent = response.fuelLevel?.value ?: 0.0F,
                        lastCapturedDate = response.odometer?.time,
                        location = response.gpsLocation?.let { gpsLocation ->
                            Location("accmProvider").apply {
                                // Converting through Float rounds each coordinate to float
                                // precision, about seven significant digits.
                                this.latitude = gpsLocation.latitude.toFloat().toDouble()
                                this.longitude = gpsLocation.longitude.toFloat().toDouble()
                                this.time = gpsLocation.time.millis
                            }
                        }
                    )
                    // Ready is published here as well as returned, so state observers see the new
                    // data without subscribing to this stream.
                    this.connector.connectionHandler.connectionState.value = ConnectionState.Ready(vehicleData)
                    vehicleData
                } else {
                    throw NoDataException()
                }
            }
        }
    }
}
