/*
 * Stands in for a real car connection: a fake car whose connection steps, door commands and
 * vehicle data are simulated from local preferences. connect() checks permissions and the stored
 * key, then after a delay puts Ready with getVehicleData() into the shared MockConnectionHandler
 * flow. connectionState, isConnectedToVehicle() and observeConnectionState() all read that same
 * flow, and disconnect() writes to it. downloadKey() must run before connect() can succeed for a
 * given deviceKey. registerProvider() is the one method that calls the backend, to register the
 * fake provider for this device.
 */
package com.briraren.app.core.manager.car.mock

import android.content.Context
import android.location.Location
import android.os.Build
import androidx.core.content.PermissionChecker
import com.google.android.gms.maps.model.LatLng
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.car.CarConnector
import com.briraren.app.core.manager.car.CarConnectorUtils
import com.briraren.app.core.manager.car.ConnectionState
import com.briraren.app.core.manager.car.FuelUnit
import com.briraren.app.core.manager.car.MileageUnit
import com.briraren.app.core.manager.car.VehicleData
import com.briraren.app.core.model.DeviceRequest
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.DeviceService
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime

class MockCarConnector(
    private var context: Context,
    private var deviceKey: String,
    private val mockConnectionHandler: MockConnectionHandler,
    private val preference: VPreference,
    private val deviceManager: DeviceManager,
    private val restServiceProvider: RestServiceProvider
) : CarConnector {

    companion object {
        /**
         * Fixed coordinates that getVehicleData() chooses between when the mock location
         * preference is on.
         */
        val mockLocations = listOf(
            LatLng(48.873332902682925, 2.297703110973141),
            LatLng(48.858954476670746, 2.2927856442584496),
            LatLng(48.8458255851281, 2.345101343479145)
        )
    }

    override val key: String get() = deviceKey

    override fun enableEngine() = Observable.just(Unit)

    /**
     * Loading and the error states are set as soon as connect() is called, but Ready is set only
     * once the returned observable is subscribed and its timer fires. An already Ready connection
     * returns at once with no state change.
     */
    override fun connect() = if (isConnectedToVehicle()) {
        Observable.just(Unit)
    } else {
        mockConnectionHandler.state.value = ConnectionState.Loading
        // Android 12+ needs the Bluetooth scan/connect permissions, older versions the fine location one
        val hasBluetoothPermission = if (Build.VERSION.SDK_INT >= 31) {
            PermissionChecker.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == PermissionChecker.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PermissionChecker.PERMISSION_GRANTED
        } else {
            PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PermissionChecker.PERMISSION_GRANTED
        }
        when {
            // On a failed check the state stays at the error value and the observable still emits
            // Unit, so callers must read the state to tell failure from success.
            hasBluetoothPermission.not() -> {
                mockConnectionHandler.state.value = ConnectionState.ErrorBluetoothAuthorize
                Observable.just(Unit)
            }
            // The key is marked as stored by downloadKey(), so this passes only after a downloadKey() for the
            // same deviceKey.
            CarConnectorUtils.isKeyStored(preference, deviceKey).not() -> {
                mockConnectionHandler.state.value = ConnectionState.ErrorKeyNotDownloaded
                Observable.just(Unit)
            }
            else -> Observable
                .timer(3, TimeUnit.SECONDS)
                .flatMap {
                    // The fake car is now connected: Ready with its data, before the Unit is
                    // emitted.
                    mockConnectionHandler.state.value = ConnectionState.Ready(getVehicleData())
                    enableEngine()
                }
        }
    }

    override fun disconnect(): Observable<Unit> {
        mockConnectionHandler.state.value = ConnectionState.NotConnected
        return Observable.just(Unit)
    }

    override val connectionState: ConnectionState get() = mockConnectionHandler.state.value

    override fun isConnectedToVehicle(): Boolean = connectionState is ConnectionState.Ready

    /**
     * Both door commands only emit a single Unit after 500 ms and never change the connection
     * state.
     */
    override fun unlockDoors(enableEngine: Boolean): Observable<Unit> =
        Observable.timer(500, TimeUnit.MILLISECONDS).map { }

    override fun lockDoors(): Observable<Unit> =
        Observable.timer(500, TimeUnit.MILLISECONDS).map { }

    override fun getVehicleData(): VehicleData {
        // Defaults apply when the preference is unset: 100 percent energy and a mileage of 1 km.
        val energyLevel = preference.defaultPreferences.getInt("pref_mock_energy_level", 100)
        val mileage = preference.defaultPreferences.getInt("pref_mock_mileage", 1)
        val currentTime = System.currentTimeMillis()
        val location = preference.defaultPreferences.getBoolean("pref_mock_car_location", false)
            .takeIf { it }?.let {
                // The wall-clock millis pick the location, so repeated calls can move the car. For
                // example, a time of 1000 gives 1000 % 3 = 1, the second entry.
                val index = (currentTime % mockLocations.size).toInt()
                val selectedLocation = mockLocations[index]
                Location("").apply {
                    latitude = selectedLocation.latitude
                    longitude = selectedLocation.longitude
                    time = currentTime
                    accuracy = 30.0f
                }
            }
        return VehicleData(
            odometerUnit = MileageUnit.KM,
            mileageCurrent = mileage.toFloat(),
            fuelUnit = FuelUnit.PERCENTAGE,
            energyCurrent = energyLevel.toFloat(),
            lastCapturedDate = DateTime(),
            location = location
        )
    }

    /**
     * Each error is both recorded for crash reporting and logged with its message only.
     */
    override fun onError(error: Throwable) {
        CrashlyticsUtil.recordException(error)
        VLog.error("# Mock # : %s", error.message)
    }

    /**
     * Returns without a request when there is no device id or the fake provider is already
     * registered. Otherwise it posts a request with a fresh random token on the io scheduler and
     * adds the provider to the registered set once the response arrives.
     */
    override fun registerProvider(): Observable<Unit> {
        val provider = KeyProvider.fake
        val deviceId = deviceManager.deviceId
            ?: return Observable.just(Unit)
        if (deviceManager.registeredProviders.contains(provider)) return Observable.just(Unit)
        val deviceCreationRequest = DeviceRequest(device_id = deviceId, provider = provider.name, access_device_token = UUID.randomUUID().toString())
        return restServiceProvider.getService(DeviceService::class.java)
            .addProviderAsObservable(deviceCreationRequest)
            .subscribeOn(Schedulers.io())
            .map { deviceManager.setRegisteredProviders(deviceManager.registeredProviders + provider) }
    }

    /**
     * Marks deviceKey as stored in preferences, which is the condition connect() checks.
     */
    override fun downloadKey(): Observable<Unit> {
        CarConnectorUtils.storeKey(preference, deviceKey)
        return Observable.just(Unit)
    }

    /**
     * Collectors get the current state at once and then every later assignment made by this
     * connector.
     */
    override fun observeConnectionState(): Flow<ConnectionState> {
        return mockConnectionHandler.state
    }
}
