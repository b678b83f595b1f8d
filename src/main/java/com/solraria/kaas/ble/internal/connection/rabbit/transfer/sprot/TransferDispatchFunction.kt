package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot

import com.solraria.kaas.ble.KaasBleClient
import com.solraria.kaas.core.VirtualKeyPrivate
import com.solraria.kaas.library.external.SessionRequest
import com.solraria.kaas.library.external.SynthesisChangedRequest
import com.solraria.kaas.library.external.SynthesisRequest
import com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations
import com.solraria.kaas.library.usecase.ReadRawVehicleDataUseCase
import com.solraria.kaas.library.usecase.VehicleDataChangedUseCase
import com.briraren.app.core.manager.car.accm.AccmCarConnector
import com.briraren.app.core.manager.car.accm.registerDevice
import com.briraren.app.core.model.DeviceRequest
import com.briraren.app.core.model.KeyProvider
import io.reactivex.functions.Function
import kotlinx.coroutines.rx2.rxSingle

/**
 * Function shared by several callbacks; [kind] selects which one runs with the captured values.
 * In the build: the SPROT arm (kind 0), the vehicle-data arms of the library (3, 4) and the ACCM
 * car connector's device registration (8). The arms 1, 2, 5..7 and 9 of the other owners (security
 * session, library callables, OTA car connector) are left out until their owners' classes are in
 * the build.
 */
class TransferDispatchFunction private constructor(
    @JvmField val kind: Int,
    @JvmField val owner: Any,
    @JvmField val first: Any,
    @JvmField val second: Any
) : Function<Any, Any> {

    /**
     * Kinds 3 and 4 share the same client and key list and differ only in the request type, so the
     * static type of the request picks the overload.
     */
    constructor(
        client: KaasBleClient,
        keys: List<*>,
        request: SynthesisChangedRequest
    ) : this(4, client, keys, request)

    constructor(
        client: KaasBleClient,
        keys: List<*>,
        request: SynthesisRequest
    ) : this(3, client, keys, request)

    constructor(
        transferService: SegProtocolImpl,
        segResponse: SegResponse,
        chunk: String
    ) : this(0, transferService, segResponse, chunk)

    /**
     * The arguments are stored in a different order than they are passed: owner is the
     * KeyProvider, first the connector, second the deviceId. The kind 8 branch reads them in that
     * stored order.
     */
    constructor(
        deviceId: String,
        config: KeyProvider,
        participation: AccmCarConnector
    ) : this(8, config, participation, deviceId)

    override fun apply(value: Any): Any {
        // Every branch casts the incoming value to the type its callback expects. A mismatch
        // throws ClassCastException, which RxJava delivers to the stream as an error.
        return when (kind) {
            // Passes the three captured values plus the incoming value to a static helper and
            // returns its result unchanged.
            0 -> SegProtocolImpl.acknowledgePayload(
                owner as SegProtocolImpl,
                first as SegResponse,
                second as String,
                value as ByteArray
            )
            3 -> ReadRawVehicleDataUseCase.readVehicleData(
                owner as KaasBleClient,
                first as List<VehicleDataOperations>,
                second as SynthesisRequest,
                value as VirtualKeyPrivate
            )
            4 -> VehicleDataChangedUseCase.pickStateSource(
                owner as KaasBleClient,
                first as List<VehicleDataOperations>,
                second as SynthesisChangedRequest,
                value as VirtualKeyPrivate
            )
            // Builds a device request from the captured deviceId, the provider name and the
            // session request token.
            8 -> {
                val deviceId = second as String
                val provider = owner as KeyProvider
                val connector = first as AccmCarConnector
                val request = value as SessionRequest
                val deviceRequest = DeviceRequest(deviceId, provider.name, request.token)
                // rxSingle defers registerDevice until subscription and runs it again for each
                // subscriber. Nothing is registered when apply() returns.
                rxSingle { connector.registerDevice(deviceRequest)!! }
            }
            else -> throw IllegalStateException("Unknown kind $kind")
        }
    }
}
