package com.briraren.app.ui.presentation.presenter

import com.briraren.app.core.manager.car.ConnectionState

/**
 * Presenter callbacks for car connection changes and shown status.
 */
interface IKeyPresenter {
    fun onConnectionStateChanged(connectionState: ConnectionState): Unit
    fun onConnected(): Unit
    fun onDisconnected(): Unit
    fun onStartScan(): Unit
    fun getStatusText(): String
    fun onRetry(): Unit
}
