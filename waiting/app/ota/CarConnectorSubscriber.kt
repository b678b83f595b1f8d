/*
 * Wraps car SDK calls as Rx sources. On subscription, one call chosen by variant is made, and its
 * callback object gets the emitter to push results. Variant 1 waits for the service to become
 * ready instead of calling the SDK.
 */
package app.ota

import com.briraren.app.core.manager.car.ota.EnableStartCallback
import com.briraren.app.core.manager.car.ota.GetKeysCallback
import com.briraren.app.core.manager.car.ota.LockDoorCallback
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.manager.car.ota.RefreshCarDataCallback
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CarConnectorSubscriber(
    private val connector: OtaCarConnector,
    private val variant: Int,
) : ObservableOnSubscribe<Any> {

    // Each variant starts one SDK operation whose callback feeds the emitter.
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        // When the SDK handle is null, variants other than 1 make no call and emit nothing.
        when (variant) {
            0 -> connector.connectionHandler.sdk?.enableEngine(true, EnableStartCallback(emitter, connector))
            1 -> connector.connectionHandler.setOnListenService(ServiceReadyEmitter(emitter))
            2 -> connector.connectionHandler.sdk?.getKeys(GetKeysCallback(emitter))
            3 -> connector.connectionHandler.sdk?.lockDoors(true, LockDoorCallback(emitter, connector))
            else -> connector.connectionHandler.sdk?.getVehicleData(RefreshCarDataCallback(emitter, connector))
        }
    }
}
