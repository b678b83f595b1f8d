/*
 * Reacts to results and errors coming from the car connection, with `kind` choosing the branch.
 * Kind 1 forwards a session-closed error to the device manager. Kind 2 handles a connect result:
 * on success it marks the connection ready and starts a full vehicle-data read on a new thread.
 * Any other kind turns a throwable into a connection state.
 */
package accm

import com.solraria.kaas.library.KAAS
import com.solraria.kaas.library.exception.SessionClosedException
import com.solraria.kaas.library.external.ConnectionResult
import com.solraria.kaas.library.external.DataItem
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.accm.AccmCarConnector
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.obroren.ResultDispatcher

class AccmErrorHandler(private val connector: AccmCarConnector, private val kind: Int): Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            1 -> {
                if (value is SessionClosedException) {
                    connector.deviceManager.onSessionClosed()
                }
            }
            2 -> {
                // Any value that is not a ConnectionResult makes this cast throw
                // ClassCastException.
                val r = value as ConnectionResult
                if (r.isSuccessful) {
                    // Ready is published with the connector's current data first; the fetched data
                    // later replaces it when the mapper (kind 1, its response branch) sets Ready
                    // again.
                    this.connector.connectionHandler.connectionState.value = ConnectionState.Ready(connector.getVehicleData())
                    (KAAS.shared.getVehicleData(DataItem.ALL_DATA_SET).reactivex() as Single<*>)
                        .map(AccmVehicleDataMapper(connector = connector, 1))
                        .toObservable()
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(ResultDispatcher.vehicleDataHandler)
                }
            }
            else -> {
                // Any value that is not a Throwable makes this cast throw ClassCastException.
                val i = value as Throwable
                this.connector.connectionHandler.connectionState.value = with(connector) { i.toConnectionState() }
            }
        }

    }
}
