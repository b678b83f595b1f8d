package com.briraren.app.ui.presentation.presenter

import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.model.JobInterface

/**
 * Car connection and lock operations of a job's key, with getConnectionState reporting the current
 * ConnectionState.
 */
interface IKeyDataProvider {
    fun connectToJob(job: JobInterface)
    fun reconnect()
    fun disconnect()
    fun enableStart()
    fun getConnectionState(): ConnectionState
    fun isConnectionReady(): Boolean
    fun unlockDoor(high: Boolean)
    fun lockDoor()
}
