package com.briraren.app.core.manager.car

import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow

/**
 * Common contract for every connector the factory builds; actions return Observables, while
 * connection state is also exposed as a Flow.
 */
interface CarConnector {
    val connectionState: ConnectionState
    fun isConnectedToVehicle(): Boolean
    fun connect(): Observable<Unit>
    fun reconnect2(): Observable<Unit>
    fun disconnect(): Observable<Unit>
    val key: String
    fun requestKey(downloadKey: Boolean): Observable<Unit>
    fun refreshKey(): Observable<Unit>
    fun getVehicleData(): VehicleData?
    fun onError(throwable: Throwable)
    fun start(): Observable<Unit>
    fun stop(): Observable<Unit>
    fun observeConnectionState(): Flow<ConnectionState>
}
