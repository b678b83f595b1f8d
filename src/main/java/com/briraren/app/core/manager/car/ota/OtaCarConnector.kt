/*
 * Wraps the OTA keys SDK service, reached through otaConnectionHandler.otaService, behind
 * CarConnector by turning each callback-based SDK call into an RxJava Observable. Each
 * Observable.create hands its emitter to a per-operation callback class, which ends the stream and
 * may also write otaConnectionHandler.connectionState.value and this connector's vehicleData, the
 * state all these classes share. registerProvider binds the service and authenticates. downloadKey
 * fetches keys, enables the key (which stores it in preference), then switches to it. connect
 * needs that stored key, a bound service, Bluetooth permissions, a used key and no running
 * operation before it switches key and asks the SDK to connect.
 */
package com.briraren.app.core.manager.car.ota

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.core.content.PermissionChecker
import com.google.firebase.perf.FirebasePerformance
import com.briraren.app.core.manager.ConfigurationLoader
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
import com.callebex.sdk.service.api.enumerator.ApiCode
import com.callebex.sdk.service.api.enumerator.HttpStatus
import com.callebex.sdk.service.ble.enumerator.BleError
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import kotlinx.coroutines.flow.Flow

/**
 * [CarConnector] used to connect & interact with the Ota Keys SDK
 *
 * @param otaConnectionHandler [OtaConnectionHandler] giving access to the OTA keys service and
 * holding the connection state
 */
internal class OtaCarConnector(
    private val context: Context,
    override var key: String,
    internal val otaConnectionHandler: OtaConnectionHandler,
    private val configurationLoader: ConfigurationLoader,
    internal val preference: VPreference,
    internal val deviceManager: DeviceManager,
    private val restServiceProvider: RestServiceProvider,
    private val fakeDelay: Boolean,
) : CarConnector {
    // record the error in Crashlytics and log the OTA specific details
    override fun onError(throwable: Throwable) {
        // Every throwable is recorded first; the two checks below only add the OTA-specific code
        // to the log, and any other type is recorded without a log line.
        CrashlyticsUtil.recordException(throwable)
        if (throwable is OtaApiException) {
            VLog.error("# OTA # : %s", throwable.apiCode)
        }

        if (throwable is OtaBleException) {
            VLog.error("# OTA # : %s", throwable.bleError)
        }
    }

    /**
     * The message is the data class toString, so it carries both fields, e.g.
     * "OtaApiException(apiCode=X, httpStatus=null)". Of the callbacks here, only
     * OtaGetKeysCallback fills httpStatus.
     */
    data class OtaApiException(val apiCode: ApiCode, val httpStatus: HttpStatus? = null) : Exception() {
        override val message: String
            get() = this.toString()
    }

    /**
     * Its message is likewise the toString, carrying the BleError value.
     */
    data class OtaBleException(val bleError: BleError) : Exception() {
        override val message: String
            get() = this.toString()
    }

    override fun isConnectedToVehicle(): Boolean {
        // A null service makes both comparisons false, so an unbound service reads as not
        // connected.
        return otaConnectionHandler.otaService?.isAuthenticated == true &&
                otaConnectionHandler.otaService?.isConnectedToVehicle == true
    }

    override fun observeConnectionState(): Flow<ConnectionState> {
        // Returns the handler's flow itself, so the state that callbacks write through
        // connectionState.value reaches these collectors.
        return otaConnectionHandler.connectionState
    }

    override val connectionState: ConnectionState
        get() = otaConnectionHandler.connectionState.value

    /**
     * Starts null. The lock, unlock, enable-engine and vehicle-data callbacks replace it when the
     * SDK reports data.
     */
    internal var vehicleData: VehicleData? = null

    override fun getVehicleData(): VehicleData? {
        // Returns the cached snapshot without asking the SDK.
        return vehicleData
    }

    /**
     * Each emission of bindService starts an authenticate call; OtaAuthenticateCallback adds
     * KeyProvider.ota to the device manager's registered providers and emits true, which map {}
     * turns into Unit.
     */
    override fun registerProvider(): Observable<Unit> =
        otaConnectionHandler.bindService()
            .flatMap {
                // The create block runs once per subscription, so every new subscriber
                // authenticates again.
                Observable.create<Boolean> { emitter ->
                    otaConnectionHandler.otaService?.authenticate(
                        configurationLoader.environment,
                        OtaAuthenticateCallback(this, KeyProvider.ota, emitter)
                    )
                }.map {}
            }

    override fun downloadKey(): Observable<Unit> {
        // Captured now, so a later change to key does not alter the key this chain enables and
        // switches to.
        val currentKey = key
        // OtaGetKeysCallback emits true for any key list and fails with NetworkError when there is
        // no network, or with OtaApiException otherwise.
        return Observable.create<Boolean> { emitter ->
            otaConnectionHandler.otaService?.getKeys(OtaGetKeysCallback(emitter))
        }.map {}
            .flatMap {
                // currentKey must parse as a Long, e.g. "123" becomes 123L. A non-numeric key
                // throws inside create, and RxJava turns that into onError.
                Observable.create<Any> { emitter ->
                    otaConnectionHandler.otaService?.enableKey(
                        currentKey.toLong(),
                        OtaEnableKeyCallback(this, emitter)
                    )
                }
            }
            .flatMap { switchToKey(currentKey) }
    }

    /**
     * @return [Observable] of [Unit]
     */
    override fun enableEngine(): Observable<Unit> = Observable.create<Boolean> { emitter ->
        otaConnectionHandler.otaService?.enableEngine(OtaEnableEngineCallback(emitter, this))
    }.map {}

    /**
     * Connect to the OTA Keys service
     *
     * @return [Observable] of [Unit]
     */
    override fun connect(): Observable<Unit> {
        // Key not stored: the state becomes ErrorKeyNotDownloaded and the stream still emits Unit,
        // so callers read the outcome from connectionState rather than from an error.
        if (CarConnectorUtils.isKeyStored(preference, key).not()) {
            otaConnectionHandler.connectionState.value = ConnectionState.ErrorKeyNotDownloaded
            return Observable.just(Unit)
        }

        // the service is not available yet: wait for it, then try again
        if (otaConnectionHandler.otaService == null) {
            // Once bindService emits, connect() is called again from the top so every check runs
            // in order. The inner subscription is tied to the emitter, so disposing downstream
            // also disposes the bind, and a bind error is passed on through tryOnError.
            return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                emitter.setDisposable(otaConnectionHandler.bindService().subscribe(
                    {
                        emitter.onNext(true)
                        emitter.onComplete()
                    },
                    { emitter.tryOnError(it) }
                ))
            }).flatMap { connect() }
        }

        // Missing permissions set ErrorBluetoothAuthorize and still complete normally.
        if (checkBleAuthorizations(context).not()) {
            otaConnectionHandler.connectionState.value = ConnectionState.ErrorBluetoothAuthorize
            return Observable.just(Unit)
        }

        // With no used key in the service there is nothing to connect with; the stream emits Unit
        // and the state stays as it was.
        if (otaConnectionHandler.otaService?.usedKey == null) {
            return Observable.just(Unit)
        }

        // interruption management
        if (otaConnectionHandler.otaService?.isOperationInProgress == true) {
            // Returns without touching the state, so the running SDK operation is left alone.
            return Observable.just(Unit)
        }

        // notify that the connection is in progress
        otaConnectionHandler.connectionState.value = ConnectionState.Loading
        VLog.debug("reconnect()")
        // The trace is stopped by OtaConnectionCallback.onConnected.
        val trace = FirebasePerformance.getInstance().newTrace("OTA connection trace")
        trace.start()

        // Switching first makes the SDK connect with this connector's key. OtaConnectionCallback
        // treats ALREADY_CONNECTED as success; any other BLE error sets the mapped state and fails
        // the stream.
        return switchToKey(key)
            .flatMap {
                Observable.create<Boolean> { emitter ->
                    otaConnectionHandler.otaService?.connect(OtaConnectionCallback(trace, emitter, this))
                }
            }
            .flatMap { Observable.just(Unit) }
    }

    /**
     * Check for Bluetooth authorizations
     *
     * @param context the app context
     *
     * @return `true` if the needed authorizations were given, `false` otherwise
     */
    private fun checkBleAuthorizations(context: Context): Boolean {
        // in Android S+, we prompt for new permissions regarding BLE
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android S and later, both scan and connect permissions must be granted.
            PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PermissionChecker.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PermissionChecker.PERMISSION_GRANTED
        } else {
            // Below S, fine location is the permission checked for BLE.
            PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PermissionChecker.PERMISSION_GRANTED
        }
    }


    /**
     * Switch to provided [key]
     *
     * @param key the new key
     *
     * @return [Observable] of [Unit]
     */
    fun switchToKey(key: String): Observable<Unit> {
        // if the requested key to switch to is already the current one, do not do anything
        val usedKey = otaConnectionHandler.otaService?.usedKey
        // Compares by parsed id, e.g. key "42" with usedKey.otaId 42 returns at once without an
        // SDK call. toLong runs here, outside create, so a non-numeric key throws straight to the
        // caller.
        if (usedKey != null && usedKey.otaId == key.toLong()) {
            return Observable.just(Unit)
        }

        // The SDK switchToKey call takes no callback; Unit is emitted as soon as it returns, and
        // only to a subscriber that has not disposed.
        return Observable.create<Unit> { emitter ->
            otaConnectionHandler.otaService?.switchToKey(key.toLong())
            if (!emitter.isDisposed) {
                emitter.onNext(Unit)
                emitter.onComplete()
            }
        }.map {}
    }

    /**
     * Try to disconnect from the car
     *
     * @return [Observable] of [Unit]
     */
    override fun disconnect(): Observable<Unit> {
        // Read once, so the check and the disconnect call use the same service instance.
        val otaService = otaConnectionHandler.otaService
        if (otaService != null && otaService.isConnectedToVehicle) {
            return Observable.create<Boolean> { emitter ->
                otaService.disconnect(OtaDisconnectionCallback(emitter, this))
            }.map {}
        }
        // Reached when there is no service or it is not connected; the stream emits Unit without
        // any SDK call.
        return Observable.just(Unit)
    }

    /**
     * @return [Observable] of [Unit]
     */
    override fun unlockDoors(enabled: Boolean): Observable<Unit> {
        // The enabled flag goes to the SDK as is, and OtaUnlockDoorsCallback ends the stream.
        return Observable.create<Boolean> { emitter ->
            otaConnectionHandler.otaService?.unlockDoors(enabled, OtaUnlockDoorsCallback(emitter, this))
        }.flatMap { Observable.just(Unit) }
    }

    companion object {
        /**
         * Records the error name as a Crashlytics custom key, then picks a state. Timeout, out of
         * range, operation in progress and grace period keep the current state. Connection errors
         * give NotConnected, e.g. DEVICE_NOT_FOUND; KEY_DEPRECATED gives ErrorInvalidKey. Any
         * value not listed, such as ALREADY_CONNECTED, falls to ErrorUnknown.
         */
        internal fun mapBleError(carConnector: OtaCarConnector, bleError: BleError): ConnectionState {
            CrashlyticsUtil.setCustomKey("OtaBleError", bleError.name)
            return when (bleError) {
                BleError.TIME_OUT_ACTION,
                BleError.OUT_OF_RANGE,
                BleError.OPERATION_IN_PROGRESS,
                BleError.GRACE_PERIOD -> carConnector.connectionState
                BleError.CONNECTION_ERROR,
                BleError.NOT_CONNECTED,
                BleError.DEVICE_NOT_FOUND -> ConnectionState.NotConnected
                BleError.KEY_INVALID,
                BleError.KEY_DEPRECATED,
                BleError.KEY_INVALIDATED -> ConnectionState.ErrorInvalidKey

                BleError.KEY_TOO_LATE -> ConnectionState.ErrorTooLate
                BleError.BLUETOOTH_OFF,
                BleError.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> ConnectionState.ErrorBluetooth
                else -> ConnectionState.ErrorUnknown
            }
        }
    }

    /**
     * @return [Observable] of [Unit]
     */
    override fun lockDoors(): Observable<Unit> =
        Observable.create<Boolean> { emitter ->
            otaConnectionHandler.otaService?.lockDoors(OtaLockDoorsCallback(emitter, this))
        }.flatMap { Observable.just(Unit) }
}
