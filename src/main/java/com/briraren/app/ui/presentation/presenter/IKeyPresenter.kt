package com.briraren.app.ui.presentation.presenter

import com.briraren.app.core.manager.car.ConnectionState

/**
 * Presenter side of a job's key: shows connection changes and acts on the key view's call to action.
 */
interface IKeyPresenter {
    fun updateConnectionState(connectionState: ConnectionState)
    fun onConnectionAction()
    /** The car's plate, also the text of the ongoing car-connection notification. */
    val plate: String
}
