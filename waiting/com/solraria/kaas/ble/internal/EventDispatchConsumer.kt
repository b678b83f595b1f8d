package com.solraria.kaas.ble.internal

import com.solraria.kaas.ble.KaasBleConnection
import com.solraria.kaas.core.repository.data.e.getEncodedCommand
import com.solraria.kaas.core.security.a.EcuCommandPrivate
import com.solraria.kaas.library.external.BleConnectionState
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.accm.AccmConnectionHandler
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.FlowableEmitter
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

/**
 * Consumer shared by several callbacks; [kind] selects which one runs on [owner].
 */
class EventDispatchConsumer private constructor(
    @JvmField val kind: Int,
    @JvmField val owner: Any
) : Consumer<Any> {

    /**
     * Each constructor fixes the [kind] code that accept() switches on, so the codes must stay
     * distinct and match the branches below.
     */
    constructor(transferService: getEncodedCommand) : this(2, transferService)

    constructor(accm: AccmConnectionHandler) : this(4, accm)

    constructor(ble: BehaviorRelay<KaasBleConnection>) : this(1, ble)

    constructor(emitter: FlowableEmitter<EcuCommandPrivate>) : this(3, emitter)

    constructor(emitter: ObservableEmitter<*>) : this(0, emitter)

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any) {
        // A value of the wrong type for the chosen kind throws ClassCastException here instead of
        // being ignored.
        when (kind) {
            // Kind 0 forwards the received value to the emitter as its terminal error.
            0 -> {
                (owner as ObservableEmitter<*>).onError(value as Throwable)
            }
            1 -> {
                KaasDeviceImpl.t(owner as BehaviorRelay<KaasBleConnection>, value as KaasBleConnection)
            }
            2 -> {
                getEncodedCommand.k(owner as getEncodedCommand, value as List<Nothing>)
            }
            3 -> {
                com.solraria.kaas.core.security.c.SecurityControllerImpl.n(
                    owner as FlowableEmitter<EcuCommandPrivate>,
                    value as EcuCommandPrivate
                )
            }
            else -> {
                val w = owner as AccmConnectionHandler
                // Cast to a nullable type, so a null state is accepted and, matching no branch,
                // leaves connectionState unchanged.
                val state = value as BleConnectionState?

                when (state) {
                    BleConnectionState.CONNECTING -> {
                        w.connectionState.value = ConnectionState.Loading
                    }
                    BleConnectionState.CONNECTED -> {
                        w.connectionState.value = ConnectionState.Ready(null)
                    }
                    // Both DISCONNECTING and DISCONNECTED show as NotConnected, so no separate
                    // state exists for a disconnect in progress.
                    BleConnectionState.DISCONNECTING, BleConnectionState.DISCONNECTED -> {
                        w.connectionState.value = ConnectionState.NotConnected
                    }
                }
            }
        }
    }
}
