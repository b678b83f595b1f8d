package com.solraria.kaas.ble.internal

import com.solraria.kaas.library.external.BleConnectionState
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.accm.AccmConnectionHandler
import io.reactivex.functions.Consumer

/**
 * Consumer shared by several callbacks; [kind] selects which one runs on [owner].
 * In the build: the ACCM connection state arm (4, the else branch). The arms 0..3 of the other
 * owners (BLE device, transfer service, security controller) are left out until their owners need
 * them.
 */
class EventDispatchConsumer private constructor(
    @JvmField val kind: Int,
    @JvmField val owner: Any
) : Consumer<Any> {

    /**
     * Each constructor fixes the [kind] code that accept() switches on, so the codes must stay
     * distinct and match the branches below.
     */
    constructor(accm: AccmConnectionHandler) : this(4, accm)

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any) {
        // A value of the wrong type for the chosen kind throws ClassCastException here instead of
        // being ignored.
        when (kind) {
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
                    null -> {
                    }
                }
            }
        }
    }
}
