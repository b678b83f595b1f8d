/*
 * Connects Android's bind lifecycle to OtaConnectionHandler. On connect it unwraps the binder,
 * stores the service (registering BLE events and signalling ready), then runs the queued
 * callbacks. On disconnect it clears the service and binds again.
 */
package com.briraren.app.core.manager.car.ota

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.callebex.sdk.core.tool.OtaLogger
import com.callebex.sdk.service.CalleBexService

class OtaServiceConnection(private val handler: OtaConnectionHandler) :
    ServiceConnection {
    override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
        OtaLogger.log(Log.INFO, "CalleBexApplication", "onServiceConnected()")
        // The cast throws ClassCastException if the binder is not a SekorBinder.
        val otaService = (binder as CalleBexService.SekorBinder).service
        handler.setService(otaService)
        handler.dispatchServiceReady(otaService)
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        OtaLogger.log(
            Log.INFO,
            "CalleBexApplication",
            "Service has been disconnected, try to reconnect now..."
        )
        // Clearing the service also emits the handler's ready signal, before the new bind starts.
        handler.setService(null)
        with(handler) {
            val serviceIntent = Intent(context, CalleBexService::class.java)
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }
}
