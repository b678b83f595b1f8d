package com.briraren.app.ui.presentation.presenter

import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.model.JobInterface

/**
 * Car connection and lock operations, with getConnectionState reporting the current
 * ConnectionState.
 */
interface IKeyDataProvider {
    fun connect(): Unit
    fun startListening(): Unit
    fun disconnect(): Unit
    fun getConnectionState(): ConnectionState
    fun isReady(): Boolean
    fun setLocked(locked: Boolean): Unit
    fun unlock(): Unit
    fun bindJob(job: JobInterface): Unit
}
