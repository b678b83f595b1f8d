package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot

import com.solraria.kaas.ble.KaasBleClient
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService
import com.solraria.kaas.ble.internal.scan.KaasScanResult
import com.solraria.kaas.core.VirtualKeyPrivate
import com.solraria.kaas.core.security.c.d.getEncodedCommand
import com.solraria.kaas.library.a.Callable
import com.solraria.kaas.library.a.createSessionRequestToken
import com.solraria.kaas.library.a.disconnect
import com.solraria.kaas.library.external.SessionRequest
import com.solraria.kaas.library.external.SynthesisChangedRequest
import com.solraria.kaas.library.external.SynthesisRequest
import com.solraria.kaas.library.internal.a.b.getState
import com.solraria.kaas.library.internal.session2.reactivex
import com.briraren.app.core.manager.car.accm.AccmCarConnector
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.model.DeviceRequest
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.model.server.DeviceTokenResult
import com.callebex.sdk.service.Core
import app.callbacks.DeferredAction
import app.ota.UnitMapper
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlinx.coroutines.rx2.rxSingle
import java.util.concurrent.atomic.AtomicReference

/**
 * Function shared by several callbacks; [kind] selects which one runs with the captured values.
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

    constructor(
        scope: getEncodedCommand,
        token: ByteArray,
        nonce: ByteArray
    ) : this(1, scope, token, nonce)

    constructor(
        baseConfig: Callable,
        api: VirtualKeyPrivate,
        getEcuMessageCallback: Callable.getState
    ) : this(2, baseConfig, api, getEcuMessageCallback)

    constructor(
        state: getState,
        transferService: TransferService,
        connStateObservable: VirtualKeyPrivate
    ) : this(5, state, transferService, connStateObservable)

    constructor(
        client: com.solraria.kaas.library.internal.session2.Callable,
        streamScope: AuthService,
        isServiceDiscovered: AtomicReference<Boolean>
    ) : this(6, client, streamScope, isServiceDiscovered)

    constructor(
        privateCar: reactivex,
        authService: AuthService,
        isServiceDiscovered: AtomicReference<Boolean>
    ) : this(7, privateCar, authService, isServiceDiscovered)

    constructor(
        server: Core,
        filters: OtaCarConnector,
        plugins: KeyProvider
    ) : this(9, server, filters, plugins)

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

    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any): Any {
        // Every branch casts the incoming value to the type its callback expects. A mismatch
        // throws ClassCastException, which RxJava delivers to the stream as an error.
        return when (kind) {
            // Kinds 0 to 7 pass the three captured values plus the incoming value to a static
            // helper and return its result unchanged.
            0 -> SegProtocolImpl.a(
                owner as SegProtocolImpl,
                first as SegResponse,
                second as String,
                value as ByteArray
            )
            1 -> getEncodedCommand.k(
                owner as getEncodedCommand,
                first as ByteArray,
                second as ByteArray,
                value as Boolean
            )
            2 -> Callable.m(
                owner as Callable,
                first as VirtualKeyPrivate,
                second as Callable.getState,
                value as KaasScanResult
            )
            3 -> createSessionRequestToken.j(
                owner as KaasBleClient,
                first as List<Nothing>,
                second as SynthesisRequest,
                value as VirtualKeyPrivate
            )
            4 -> disconnect.j(
                owner as KaasBleClient,
                first as List<Nothing>,
                second as SynthesisChangedRequest,
                value as VirtualKeyPrivate
            )
            5 -> getState.g(
                owner as getState,
                first as TransferService,
                second as VirtualKeyPrivate,
                value as com.solraria.kaas.library.internal.a.b.Callable
            )
            6 -> com.solraria.kaas.library.internal.session2.Callable.h(
                owner as com.solraria.kaas.library.internal.session2.Callable,
                first as AuthService,
                second as AtomicReference<Boolean>,
                value as com.solraria.kaas.library.c.Callable
            )
            7 -> reactivex.f(
                owner as reactivex,
                first as AuthService,
                second as AtomicReference<Boolean>,
                value as com.solraria.kaas.library.c.Callable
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
                rxSingle { connector.registerDevice(deviceRequest) }
            }
            else -> {
                // This is the kind 9 branch, and it also receives any kind code not matched above.
                val core = owner as Core
                val connector = first as OtaCarConnector
                val provider = second as KeyProvider
                val result = value as DeviceTokenResult
                // DeferredAction runs once per subscription, and its emissions are mapped through
                // UnitMapper.INSTANCE before reaching downstream.
                Observable.create(DeferredAction(result, core, connector, provider)).map(UnitMapper.INSTANCE)
            }
        }
    }
}
