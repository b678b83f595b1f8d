/*
 * Owns the bound CalleBexService and hands it to the SDK through the ICalleBexApplication getters.
 * ServiceStateCallbacks are queued until a service is present, then run once each. bindService()
 * either reuses the bound service or starts a bind and returns an observable that emits when
 * setService() signals readiness. OtaServiceConnection drives setService() and
 * dispatchServiceReady(), in that order. setService() also maps BLE state changes onto
 * connectionState.
 */
package com.briraren.app.core.manager.car.ota

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.util.VLog
import com.callebex.sdk.ICalleBexApplication
import com.callebex.sdk.service.Api
import com.callebex.sdk.service.Ble
import com.callebex.sdk.service.Core
import com.callebex.sdk.service.Nfc
import com.callebex.sdk.service.CalleBexService
import com.callebex.sdk.service.ble.callback.BleListener
import com.callebex.sdk.service.ble.enumerator.BluetoothState
import com.callebex.sdk.service.core.callback.ServiceStateCallback
import com.callebex.sdk.service.`object`.response.OtaOperation
import com.callebex.sdk.service.`object`.response.OtaState
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.flow.MutableStateFlow

class OtaConnectionHandler(
    val context: Context
) : ICalleBexApplication {

    /**
     * Changed only by setService(): null before the first connection and again after a disconnect.
     */
    var otaService: CalleBexService? = null
        private set
    /**
     * Cleared after every dispatch, so a callback runs once per dispatchServiceReady() call.
     */
    private val pendingCallbacks = ArrayList<ServiceStateCallback>()
    val serviceConnection: ServiceConnection = OtaServiceConnection(this)
    /**
     * Identifier passed when registering the BLE listener in setService().
     */
    private val bleEventsId: Int = 125456

    init {
        // Registered before the service is bound
        pendingCallbacks.add(ServiceStateCallback { })
    }

    /**
     * Only two BLE transitions change this value; any other transition leaves the last value in
     * place.
     */
    val connectionState: MutableStateFlow<ConnectionState> = MutableStateFlow(ConnectionState.NotConnected)

    fun bindService(): Observable<Unit> {
        // Bind service if it's not already bound.
        return when {
            otaService != null -> {
                // Service is already bound, return immediately.
                dispatchServiceReady(otaService!!)
                Observable.just(Unit)
            }
            else -> {
                val bindIntent = Intent(context, CalleBexService::class.java)
                // Held from before the bind: a caller subscribing on another thread still gets the
                // ready signal when the service connects first.
                val ready = readySubject.map { _ -> }.replay(1).autoConnect(0)
                // BIND_AUTO_CREATE creates the service if it is not running; the boolean result of
                // the bind is not checked.
                context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)
                ready
            }
        }
    }

    /**
     * Passes the service to each queued callback in insertion order, then empties the queue.
     */
    fun dispatchServiceReady(service: CalleBexService) {
        pendingCallbacks.forEach { it.onServiceReady(service) }
        pendingCallbacks.clear()
    }

    /**
     * The ready signal is sent only after the listener is registered, so subscribers woken by it
     * already see BLE events mapped.
     */
    fun setService(service: CalleBexService?) {
        otaService = service

        // Defining connection state change listener
        if (otaService != null) {
            otaService!!.registerBleEvents(bleEventsId, object : BleListener {
                override fun onBluetoothStateChanged(newState: BluetoothState, oldState: BluetoothState) {
                    // Log state changes
                    VLog.debug("bluetoothState => from $oldState to $newState")
                    // For example, CONNECTING to CONNECTED gives Ready(null), with no vehicle
                    // data, while DISCONNECTED to CONNECTING changes nothing.
                    when {
                        newState === BluetoothState.CONNECTED && oldState === BluetoothState.CONNECTING -> {
                            connectionState.value = ConnectionState.Ready(null)
                        }
                        newState === BluetoothState.DISCONNECTING && oldState === BluetoothState.CONNECTED -> {
                            connectionState.value = ConnectionState.NotConnected
                        }
                        else -> {}
                    }
                }

                // Performed actions are not tracked here.
                override fun onActionPerformed(operation: OtaOperation?, state: OtaState?) {}
            })
        }
        readySubject.onNext(true)
    }

    // Providing APIs and related operations object sub-classes
    override fun getApi(): Api? = otaService


    // It provides BLE APIs
    override fun getBle(): Ble? = otaService


    // It provides SDK core APIs
    override fun getCore(): Core? = otaService


    // It provides NFC APIs
    override fun getNfc(): Nfc? = otaService


    /**
     * A null callback is ignored. If a service is already bound, this callback runs immediately,
     * together with any others still queued.
     */
    override fun setOnListenService(callback: ServiceStateCallback?) {
        callback?.let {
            pendingCallbacks.add(callback)
            otaService?.let { dispatchServiceReady(it) }
        }
    }

    /**
     * Each overload queues the callback the same way, whatever API was asked for.
     */
    override fun getApi(serviceCallback: ServiceStateCallback?) {
        setOnListenService(serviceCallback)
    }

    override fun getBle(serviceCallback: ServiceStateCallback?) {
        setOnListenService(serviceCallback)
    }

    override fun getCore(serviceCallback: ServiceStateCallback?) {
        setOnListenService(serviceCallback)
    }

    override fun getNfc(serviceCallback: ServiceStateCallback?) {
        setOnListenService(serviceCallback)
    }

    // Used to know when the service has a connection
    private val readySubject: PublishSubject<Boolean> = PublishSubject.create()

}
