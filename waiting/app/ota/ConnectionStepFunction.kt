/*
 * Steps of the OTA connection sequence, each used as an Rx mapping function. Each step ignores its
 * input and returns the next stage, chosen by variant. The steps connect, publish Ready and load
 * missing vehicle data, register the OTA provider when needed, and add optional delays. A step
 * with nothing to do returns Observable.just(Unit), so the chain goes on.
 */
package app.ota

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.TransferDispatchFunction
import com.solraria.kaas.core.repository.data.provider.ProviderErrorConsumer
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.model.DeviceRequest
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.net.request.DeviceService
import com.callebex.sdk.service.api.enumerator.Url
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ConnectionStepFunction(
    private val connector: OtaCarConnector,
    private val variant: Int,
) : Function<Any, Any> {

    override fun apply(it: Any): Any = when (variant) {
        0 -> connector.connect()
        1 -> {
            // Ready is published with the current vehicle data, which may still be null, before
            // any fetch starts.
            connector.connectionHandler.connectionState.value =
                ConnectionState.Ready(connector.vehicleData)
            if (connector.vehicleData == null) {
                Observable.create(CarConnectorSubscriber(connector, 4))
                    .map(UnitMapper.vehicleDataToUnit)
            } else {
                Observable.just(Unit)
            }
        }

        2 -> {
            val configurationLoader = connector.configurationLoader
            val environment = configurationLoader.environment
            val ota = KeyProvider.ota
            // Only the exact string "sandbox" selects the sandbox URL. Null or any other value
            // gives production.
            val url = if ("sandbox" == environment) Url.SANDBOX else Url.PRODUCTION
            val core = connector.connectionHandler.sdk
            if (core == null) {
                Observable.just(Unit)
            } else {
                // The environment is set before the device checks, so it applies even when
                // registration is skipped.
                core.configureEnvironment(url)
                val deviceManager = connector.deviceManager
                val deviceId = deviceManager.deviceId
                if (deviceId == null) {
                    Observable.just(Unit)
                } else if (deviceManager.registeredProviders.contains(ota) && core.isAuthenticated) {
                    Observable.just(Unit)
                } else {
                    // Registers the OTA provider for this device on the backend.
                    val deviceRequest = DeviceRequest(deviceId, ota.name, core.accessDeviceToken)
                    connector.restServiceProvider.createService(DeviceService::class.java)
                        .addProviderAsObservable(deviceRequest)
                        .subscribeOn(Schedulers.io())
                        .doOnError(ProviderErrorConsumer(connector, core))
                        .flatMap(TransferDispatchFunction(core, connector, ota))
                }
            }
        }

        3 -> {
            // With fakeDelay, a 3-second timer tick is mapped to Unit. Otherwise the step
            // completes at once.
            if (connector.fakeDelay) {
                Observable.timer(3L, TimeUnit.SECONDS).map(UnitMapper.firstTimerToUnit)
            } else {
                Observable.just(Unit)
            }
        }

        else -> {
            if (connector.fakeDelay) {
                Observable.timer(3L, TimeUnit.SECONDS).map(UnitMapper.secondTimerToUnit)
            } else {
                Observable.just(Unit)
            }
        }
    }
}
