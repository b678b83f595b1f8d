/*
 * Declares the contract each car connector meets: Rx Observables for connect, disconnect, key
 * download, provider registration, lock, unlock and engine actions, alongside a synchronous
 * connectionState snapshot and a Flow for watching state changes.
 */
package com.briraren.app.core.manager.car

import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow

interface CarConnector {
    /**
     * A point-in-time value; observeConnectionState is the way to follow later changes.
     */
    val connectionState: ConnectionState
    fun isConnectedToVehicle(): Boolean
    fun enableEngine(): Observable<Unit>
    fun connect(): Observable<Unit>
    fun disconnect(): Observable<Unit>
    val key: String
    fun unlockDoors(enableEngine: Boolean): Observable<Unit>
    fun lockDoors(): Observable<Unit>
    fun getVehicleData(): VehicleData?
    fun onError(throwable: Throwable)
    fun registerProvider(): Observable<Unit>
    fun downloadKey(): Observable<Unit>
    fun observeConnectionState(): Flow<ConnectionState>
}
