/*
 * Drives an ACCM car box through the shared KAAS instance and reports progress in the handler's
 * connectionState flow. connectionState, isConnectedToVehicle, getVehicleData and
 * observeConnectionState all read that one flow, and connect and disconnect write it. Each
 * operation wraps a KAAS call in an RxJava chain and passes the result through the library's
 * mapper functions, cast to typed Functions. It then turns the chain into an Observable that
 * subscribes on a new thread, so nothing runs until a caller subscribes. onError logs failures,
 * and toConnectionState maps a failure to a ConnectionState.
 */
package com.briraren.app.core.manager.car.accm

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import accm.AccmErrorHandler
import accm.AccmVehicleDataMapper

import com.solraria.kaas.ble.KaasBleDispatchFunction
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.TransferDispatchFunction
import com.solraria.kaas.core.repository.exception.ApiException
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException
import com.solraria.kaas.core.security.e.IndexedMapper
import com.solraria.kaas.library.KAAS
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException
import com.solraria.kaas.library.exception.VirtualKeyException
import com.solraria.kaas.library.exception.ble.KaaSBleConnectionTimeoutException
import com.solraria.kaas.library.exception.ble.KaaSBleException
import com.solraria.kaas.library.external.Command
import com.solraria.kaas.library.external.SelectVirtualKeyRequest
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.car.CarConnector
import com.briraren.app.core.manager.car.CarConnectorUtils
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.VehicleData
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException
import com.polidea.rxandroidble2.exceptions.BleScanException

import app.callbacks.SwitchingCallback

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.flow.Flow

import org.reactivestreams.Publisher

import rx.functions.CallbackFunction

/**
 * Car connector for ACCM boxes, through the KAAS library (KAAS.shared): a session opened with the
 * token the app's backend gives for the device, the car's virtual key, BLE commands.
 */
@Suppress("UNCHECKED_CAST")
class AccmCarConnector(
    val context: Context,
    override var key: String,
    val connectionHandler: AccmConnectionHandler,
    val preference: VPreference,
    val deviceManager: DeviceManager,
    val restServiceProvider: RestServiceProvider
) : CarConnector {

    /**
     * Every connector calls this, but the handler's companion flag means KAAS.shared.init runs
     * once per process, however many connectors are built.
     */
    init {
        connectionHandler.initialize()
    }

    /**
     * Read live from the handler's StateFlow, so every connector sharing the handler sees the same
     * value, and it can change between two reads.
     */
    override val connectionState: ConnectionState
        get() = connectionHandler.connectionState.value

    /**
     * Only Ready counts as connected; Loading and every error state give false.
     */
    override fun isConnectedToVehicle(): Boolean = connectionState is ConnectionState.Ready

    override fun registerProvider(): Observable<Unit> {
        val providerId = KeyProvider.accm
        val device = deviceManager.deviceId ?: run {
            // Without a device id the Observable completes empty: subscribers get no Unit, only
            // completion.
            return Observable.empty()
        }

        // Device is already registered
        if (
            providerId in deviceManager.registeredProviders &&
            KAAS.shared.isSessionOpened()
        ) {
            // Both conditions must hold: a listed provider without an open session still goes
            // through the full token exchange.
            return Observable.just(Unit)
        }

        // The session request token goes through TransferDispatchFunction (given device id,
        // provider id and this connector), then IndexedMapper.openSessionFromToken, and
        // CallbackFunction maps the last result to Unit; each step receives the previous step's
        // output.
        return KAAS.shared.createSessionRequestToken().reactivex()
            .flatMap(TransferDispatchFunction(device, providerId, this) as Function<Any, SingleSource<Any>>)
            .flatMap(IndexedMapper.openSessionFromToken as Function<Any, SingleSource<Any>>)
            .map(CallbackFunction(this, providerId) as Function<Any, Unit>)
            .toObservable()
            .subscribeOn(Schedulers.newThread())
    }

    override fun enableEngine(): Observable<Unit> {
        // Errors reach AccmErrorHandler before the subscriber sees them, and a success is mapped
        // to Unit by IndexedMapper.printCommandResult.
        return KAAS.shared.sendCommand(Command.DISABLE_IMMOBILIZER).reactivex()
            .doOnError(AccmErrorHandler(this, 0))
            .map(IndexedMapper.printCommandResult as Function<Any, Unit>)
            .toObservable()
            .subscribeOn(Schedulers.newThread())
    }

    override fun downloadKey(): Observable<Unit> {
        // Read once so the selection request and CallbackFunction use the same id even if the key
        // property is reassigned while the chain runs.
        val key = key
        val request = SelectVirtualKeyRequest.fromVirtualKeyId(key)

        // flatMapPublisher turns the Single into a Flowable, so this Observable may emit Unit once
        // per item the download yields, not just once.
        return Single.create(SwitchingCallback(this))
            .flatMap(
                IndexedMapper.requestSessionToken as Function<Any?, SingleSource<Any>>
            )
            .flatMapPublisher(
                IndexedMapper.downloadVirtualKeys as Function<Any, Publisher<Any>>
            )
            .flatMapSingle(
                KaasBleDispatchFunction(request) as Function<Any, SingleSource<Any>>
            )
            .map(CallbackFunction(this, key) as Function<Any, Unit>)
            .doOnError(
                AccmErrorHandler(this, 1)
            )
            .toObservable()
            .subscribeOn(Schedulers.newThread())
    }

    override fun connect(): Observable<Unit> {
        // No stored key sets ErrorKeyNotDownloaded yet still emits one Unit, so callers must read
        // the state flow to tell failure from success.
        if (!CarConnectorUtils.isKeyStored(preference, key)) {
            connectionHandler.connectionState
                .value = ConnectionState.ErrorKeyNotDownloaded
            return Observable.just(Unit)
        }
        // An existing Ready state returns before the permission check and avoids a second
        // selectVirtualKey.
        if (isConnectedToVehicle()) {
            return Observable.just(Unit)
        }

        // From API 31 (S) scan, connect and fine location must all be granted; below it only fine
        // location. For example, on API 33 with scan granted but connect denied, the state becomes
        // ErrorBluetoothAuthorize.
        if (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            } else {
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            }
        ) {
            connectionHandler.connectionState
                .value = ConnectionState.ErrorBluetoothAuthorize
            return Observable.just(Unit)
        }

        // Set synchronously before the chain is subscribed, so the flow shows Loading even if
        // nobody subscribes to the returned Observable.
        connectionHandler.connectionState.value = ConnectionState.Loading

        // The selected key's result goes through IndexedMapper.mapVirtualKeyConnected and then
        // AccmVehicleDataMapper, which is given this connector.
        return KAAS.shared.selectVirtualKey(
            SelectVirtualKeyRequest.fromVirtualKeyId(key)
        ).reactivex()
            .flatMap(IndexedMapper.mapVirtualKeyConnected as Function<Any, SingleSource<Any>>)
            .map(AccmVehicleDataMapper(this, 0) as Function<Any, Unit>)
            .toObservable()
            .subscribeOn(Schedulers.newThread())
    }

    override fun disconnect(): Observable<Unit> {
        // State and subscription are reset before the library call, so observers see NotConnected
        // even if KAAS.disconnect fails or is never subscribed.
        connectionHandler.connectionState.value = ConnectionState.NotConnected
        connectionHandler.connectionDisposable?.dispose()
        // Nulling the field lets the next connection store a new subscription rather than reuse a
        // disposed one.
        connectionHandler.connectionDisposable = null

        return KAAS.shared.disconnect().reactivex()
            .map(IndexedMapper.consumeBoolean as Function<Any, Unit>)
            .toObservable()
            .subscribeOn(Schedulers.newThread())
    }

    override fun unlockDoors(isLongContact: Boolean): Observable<Unit> {
        // A long contact sends the combined unlock-and-immobilizer command; otherwise a plain
        // unlock.
        val cmd = if (isLongContact) Command.UNLOCK_AND_DISABLE_IMMOBILIZER else Command.UNLOCK
        return KAAS.shared.sendCommand(cmd).reactivex()
            .doOnError(AccmErrorHandler(this, 4))
            .map(IndexedMapper.printCommandResultAlt as Function<Any, Unit>)
            .toObservable()
            .subscribeOn(Schedulers.newThread())
    }

    override fun lockDoors(): Observable<Unit> {
        return KAAS.shared.sendCommand(Command.LOCK).reactivex()
            .doOnError(AccmErrorHandler(this, 5))
            .map(IndexedMapper.printCommandResultAltTwo as Function<Any, Unit>)
            .toObservable()
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Returns null in every state other than Ready.
     */
    override fun getVehicleData(): VehicleData? {
        return (connectionState as? ConnectionState.Ready)?.vehicleData
    }

    override fun onError(error: Throwable) {
        // Every error is recorded first; for a KaaSBleException only its cause is logged, for
        // anything else the error itself.
        CrashlyticsUtil.recordException(error)
        when (error) {
            is KaaSBleException -> {
                VLog.error("# ACCM #", error.cause)
            }
            else -> {
                VLog.error("# ACCM #", error)
            }
        }
    }

    override fun observeConnectionState(): Flow<ConnectionState> {
        return connectionHandler.connectionState
    }

    fun Throwable.toConnectionState(): ConnectionState {
        return when (this) {
            is KaaSBleException -> {
                when (cause) {
                    is BleAlreadyConnectedException -> {
                        // getVehicleData reads the current state, so if it is not already Ready
                        // the new Ready holds null vehicle data.
                        ConnectionState.Ready(getVehicleData())
                    }
                    is BleScanException -> {
                        // The explicit cast is needed because cause is not smart-cast; reason 4
                        // gives ErrorBluetoothAuthorize and any other reason gives NotConnected.
                        if ((cause as BleScanException).reason == 4)
                            ConnectionState.ErrorBluetoothAuthorize
                        else
                            ConnectionState.NotConnected
                    }
                    else -> ConnectionState.NotConnected
                }
            }
            is KaaSBleConnectionTimeoutException -> {
                ConnectionState.NotConnected
            }
            is NoSelectedVirtualKeyException -> {
                // Both virtual-key exceptions map to ErrorInvalidKey; every other throwable maps
                // to NotConnected.
                ConnectionState.ErrorInvalidKey
            }
            is VirtualKeyException -> {
                ConnectionState.ErrorInvalidKey
            }
            is ApiException -> {
                ConnectionState.NotConnected
            }
            is ApiUnauthorizedException -> {
                ConnectionState.NotConnected
            }
            else -> ConnectionState.NotConnected
        }
    }
}
