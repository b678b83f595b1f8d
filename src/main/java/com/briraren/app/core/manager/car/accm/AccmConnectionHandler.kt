package com.briraren.app.core.manager.car.accm

import android.app.Application

import com.solraria.kaas.library.KAAS
import com.solraria.kaas.logging.Plop
import com.briraren.app.core.manager.car.ConnectionState

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.flow.MutableStateFlow

class AccmConnectionHandler(
    val application: Application
) {

    /**
     * Cleared by disconnect, which disposes it first.
     */
    var connectionDisposable: Disposable? = null
    /**
     * Starts as NotConnected and is exposed directly as the connector's state flow.
     */
    val connectionState = MutableStateFlow<ConnectionState>(ConnectionState.NotConnected)
    var sessionVerified = false
    var sessionOpened = false
    /**
     * Set once the library's connection state changes are subscribed (AccmVehicleDataMapper), so
     * a reconnect does not subscribe a second time.
     */
    var isObservingConnectionState = false

    fun initialize() {
        if (!initialized) {
            initialized = true
            KAAS.shared.init(
                KAAS.Config(application)
                    .setLogger(
                        Plop.Tree(
                            Plop.Level.DEBUG,
                            ACCMLogger()
                        )
                    )
            )
        }

        // Only ever goes from false to true. Once a session is seen, it stays true even if the
        // library later reports none.
        sessionOpened = sessionOpened || KAAS.shared.isSessionOpened
    }

    /**
     * Drops the live connection subscription (a new session was opened, so the old link is of no
     * use); the next reconnect opens a new one.
     */
    fun removeAllConnections() {
        connectionDisposable?.dispose()
        connectionDisposable = null
    }

    companion object {
        /**
         * Lives on the companion, so it is shared by every handler in the process.
         */
        var initialized = false
    }
}
