package com.briraren.app.core.manager.car

import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import com.briraren.app.core.CoreTestEnvironment
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.manager.car.ota.OtaConnectionHandler
import com.briraren.app.ui.onAir
import com.briraren.app.core.manager.registerDevice
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.model.ReturnJobItem
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.net.request.DeviceService
import com.briraren.app.core.net.request.InterventionService
import com.briraren.app.core.net.request.MissionService
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.net.request.createAndRetry
import com.briraren.app.core.net.request.fetchMissions
import com.briraren.app.core.net.request.fetchReturns
import com.briraren.app.core.util.VPreference
import com.briraren.app.core.util.observeAsBoolean
import com.callebex.sdk.service.CalleBexService
import com.callebex.sdk.service.api.enumerator.Url
import com.callebex.sdk.service.ble.enumerator.BleError
import com.callebex.stub.OtaBackendServer
import com.callebex.stub.VehicleBox
import com.solraria.kaas.library.KAAS
import com.solraria.kaas.library.exception.SessionClosedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The car connector jobs through the CarConnectorFactory that the environment scope builds, against
 * the app backend, OTA backend and KaaS backend stand-ins (the OTA SDK's service bound as the app
 * binds it; the keys SDK of ACCM on the keystore stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = android.app.Application::class)
class CarConnectorsTest {
    private lateinit var core: CoreTestEnvironment
    private val ota = OtaBackendServer()
    private val factory get() = core.env.get<CarConnectorFactory>()
    private val deviceManager get() = core.env.get<DeviceManager>()

    @Before
    fun setUp() {
        core = CoreTestEnvironment().start()
        core.logIn("paula@example.com", "secret1")
        // The app's ota_env picks the SDK's backend; both point at the stand-in here.
        ota.start().let { Url.PRODUCTION.setBaseUrl(it); Url.SANDBOX.setBaseUrl(it) }
        val intent = Intent(core.app, CalleBexService::class.java)
        shadowOf(core.app).setComponentNameAndServiceForBindService(
            ComponentName(core.app, CalleBexService::class.java),
            Robolectric.setupService(CalleBexService::class.java).onBind(intent)
        )
        shadowOf(core.app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        // The splash and login screens bind the OTA service before anything uses it.
        core.env.get<OtaConnectionHandler>().bindService().subscribe()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        core.stop()
        ota.stop()
    }

    /** Runs the block off the main thread while the main looper delivers the services' callbacks. */
    private fun <T> await(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        val end = System.currentTimeMillis() + 20_000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", job.isCompleted)
        return runBlocking { job.await() }
    }

    private fun <T> failure(block: suspend () -> T): Throwable =
        await { runCatching { block() }.exceptionOrNull() } ?: throw AssertionError("no error")

    @Test
    fun registerDevice_createsTheDeviceAndRegistersTheKeyProviders() {
        await { deviceManager.registerDevice(core.env.get(), factory) }
        val id = deviceManager.deviceId!!
        assertEquals(setOf("fake", "accm"), core.server.devices[id])
        assertTrue(deviceManager.registeredProviders.containsAll(listOf(KeyProvider.fake, KeyProvider.ota, KeyProvider.accm)))
        assertTrue(core.env.get<OtaConnectionHandler>().otaService!!.isAuthenticated)
        // ACCM: the backend answered the session request token the phone sent with the KaaS session.
        assertTrue(KAAS.shared.isSessionOpened)

        // Once registered, nothing is sent again.
        val sent = core.server.requests.size
        await { deviceManager.registerDevice(core.env.get(), factory) }
        assertEquals(sent, core.server.requests.size)
    }

    @Test
    fun deviceNotRegistered_registersTheProviderAndRetries() {
        core.server.providersToRegister += "fake"
        val rest = core.env.get<RestServiceProvider>()
        val item = await {
            deviceManager.setDeviceId(rest.getService(DeviceService::class.java).create()!!.device.id)
            val mission = rest.getService(MissionService::class.java).fetchMissions().missions.single { it.id == "m-1" }
            val returned = rest.getService(PreparatorService::class.java).fetchReturns("m-1").returns.single { it.plate == "AA-111-AA" }
            ReturnJobItem(returned, mission)
        }

        val result = await { createAndRetry(rest.getService(InterventionService::class.java), item, deviceManager, factory) }

        assertEquals("AA-111-AA", result.intervention.plate)
        assertEquals(2, core.server.requests.count { it.startsWith("POST /preparator/intervention") })
        assertEquals(setOf("fake"), core.server.devices[deviceManager.deviceId])
        assertEquals(listOf(KeyProvider.fake), deviceManager.registeredProviders)

        // Any other error is not retried: it reaches the caller.
        item.linkedReturn.booking_id = "b-unknown"
        val error = failure { createAndRetry(rest.getService(InterventionService::class.java), item, deviceManager, factory) }
        assertEquals(404, error.findApiException()!!.statusCode)
        assertEquals(3, core.server.requests.count { it.startsWith("POST /preparator/intervention") })
    }

    @Test
    fun mockConnector_getKeyConnectUnlockLockEnableStartDisconnect() {
        val connector = factory.createConnector(KeyProvider.fake, "key-aa")
        core.koin.get<VPreference>().defaultPreferences.edit().putInt("pref_mock_mileage", 1234).apply()

        await { connector.downloadKey().observeAsBoolean(true) }
        assertTrue(CarConnectorUtils.isKeyStored(core.koin.get(), "key-aa"))

        await { connector.connect().observeAsBoolean(true) }
        val ready = connector.connectionState as ConnectionState.Ready
        assertEquals(1234f, ready.vehicleData!!.mileageCurrent)
        assertTrue(connector.isConnectedToVehicle())

        assertTrue(await { connector.unlockDoors(false).observeAsBoolean(true) })
        assertTrue(await { connector.lockDoors().observeAsBoolean(true) })
        assertTrue(await { connector.enableEngine().observeAsBoolean(true) })

        await { connector.disconnect().observeAsBoolean(true) }
        assertEquals(ConnectionState.NotConnected, connector.connectionState)
    }

    @Test
    fun connectionState_reportsWhyTheCarCannotConnect() {
        val connector = factory.createConnector(KeyProvider.fake, "key-cc")
        // No key downloaded yet.
        await { connector.connect().observeAsBoolean(true) }
        assertEquals(ConnectionState.ErrorKeyNotDownloaded, connector.connectionState)

        // Key downloaded, but Bluetooth not allowed.
        await { connector.downloadKey().observeAsBoolean(true) }
        shadowOf(core.app).denyPermissions("android.permission.BLUETOOTH_SCAN")
        await { connector.connect().observeAsBoolean(true) }
        assertEquals(ConnectionState.ErrorBluetoothAuthorize, connector.connectionState)
    }

    /** The device registered for ACCM (KaaS session open); the fleet's CC-333-CC has the ACCM box box-1, whose key [keyId] the backend put on KaaS. */
    private fun accmSession(keyId: String) {
        core.server.seed.fleet.getValue("CC-333-CC").apply { addProperty("vehicle_box_provider", "accm"); addProperty("key", keyId); addProperty("vehicle_box_id", "box-1") }
        await {
            deviceManager.setDeviceId(core.env.get<RestServiceProvider>().getService(DeviceService::class.java).create()!!.device.id)
            factory.createConnector(KeyProvider.accm, "").registerProvider().observeAsBoolean(true)
        }
    }

    @Test
    fun accmConnector_getKey() {
        accmSession("vk-1")
        val connector = factory.createConnector(KeyProvider.accm, "vk-1")

        await { connector.downloadKey().observeAsBoolean(true) }

        assertTrue(CarConnectorUtils.isKeyStored(core.koin.get(), "vk-1"))
        assertEquals("vk-1", KAAS.shared.getSelectedVirtualKey().sync().id)
    }

    @Test
    fun accmConnectorError_reachesTheCaller() {
        accmSession("vk-1")
        val connector = factory.createConnector(KeyProvider.accm, "vk-1")
        // The KaaS session closed: the key download fails with it, and ACCM is to be registered again.
        KAAS.shared.closeSession().sync()
        assertTrue(failure { connector.downloadKey().observeAsBoolean(true) } is SessionClosedException)
        assertFalse(KeyProvider.accm in deviceManager.registeredProviders)
        // The app's backend too slow (the check waits 1 s): the timeout reaches the caller as the app's NetworkError.
        core.server.delays["HEAD /init"] = 3000
        assertTrue(failure { connector.downloadKey().observeAsBoolean(true) } is NetworkError)
        // The app's backend out of reach: NetworkError too.
        core.server.stop()
        assertTrue(failure { connector.downloadKey().observeAsBoolean(true) } is NetworkError)
    }

    @Test
    fun accmConnector_connectUnlockLockEnableStartDisconnect() {
        // The car's ACCM box (a Rabbit box whose clock takes the backend's time) in reach; Bluetooth and location on.
        shadowOf(core.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(core.app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        core.kaas.addSharedDevice("box-1", "RABBIT")
        val box = stubs.box.VehicleBox(core.app, "KAAS-box-1", "AA:BB:CC:DD:EE:31", 244)
        box.putFile("time/st", byteArrayOf(2))
        box.putFile("time/seed", "seed-1".toByteArray())
        // Its odometer reads 12345 km, as a car's does.
        box.setReading(11, 12345.0, 1)
        box.advertise()
        accmSession("vk-1")
        val connector = factory.createConnector(KeyProvider.accm, "vk-1")
        await { connector.downloadKey().observeAsBoolean(true) }

        await { connector.connect().observeAsBoolean(true) }
        // Ready shows once the BLE link is up, then with the vehicle data it asks for; commands wait for the secure session
        // and the box's syncs (time, then the key).
        awaitUntil { connector.getVehicleData()?.mileageCurrent == 12345f && box.writes("se/set").size >= 2 }
        // A long contact: unlock and disable the immobilizer (4).
        await { connector.unlockDoors(true).observeAsBoolean(true) }
        assertFalse(box.isLocked || box.isImmobilized)
        await { connector.lockDoors().observeAsBoolean(true) }
        assertTrue(box.isLocked)
        // Enable the start: the immobilizer command (2) reached the box.
        await { connector.enableEngine().observeAsBoolean(true) }
        assertEquals(2, box.secureChannelData().last()[0].toInt())

        await { connector.disconnect().observeAsBoolean(true) }
        assertEquals(ConnectionState.NotConnected, connector.connectionState)
    }

    /** The OTA box of BB-222-BB (key 42), fitted with the given key, advertising on Robolectric's radio. */
    private fun otaBoxOnAir(fittedWith: Long = 42): VehicleBox {
        val box = VehicleBox("BOX-42")
        ota.addKey(42, "BB-222-BB", "BOX-42", false)
        if (fittedWith != 42L) ota.addKey(fittedWith, "other", "BOX-42", false)
        ota.provision(box, fittedWith)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        box.onAir()
        return box
    }

    @Test
    fun otaConnector_getKeyConnectUnlockLockEnableStartDisconnect() {
        val box = otaBoxOnAir()
        val connector = factory.createConnector(KeyProvider.ota, "42")

        await {
            connector.registerProvider().observeAsBoolean(true)
            connector.downloadKey().observeAsBoolean(true)
        }
        assertEquals(42L, core.env.get<OtaConnectionHandler>().otaService!!.usedKey?.otaId)
        assertTrue(CarConnectorUtils.isKeyStored(core.koin.get(), "42"))

        await { connector.connect().observeAsBoolean(true) }
        assertTrue(connector.isConnectedToVehicle())
        assertTrue(connector.connectionState is ConnectionState.Ready)

        await { connector.unlockDoors(false).observeAsBoolean(true) }
        awaitUntil { !box.isDoorsLocked }
        await { connector.lockDoors().observeAsBoolean(true) }
        awaitUntil { box.isDoorsLocked }
        await { connector.enableEngine().observeAsBoolean(true) }
        awaitUntil { box.isEngineEnabled }

        await { connector.disconnect().observeAsBoolean(true) }
        assertEquals(ConnectionState.NotConnected, connector.connectionState)
        assertFalse(connector.isConnectedToVehicle())
    }

    /** Waits for what follows a call a moment later (the box acts after the car said it got the order). */
    private fun awaitUntil(done: () -> Boolean) {
        for (i in 0 until 500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        fail("not done")
    }

    @Test
    fun connectorError_reachesTheCallerAsTheAppsErrorType() {
        // The box was fitted with another key: it refuses the order.
        otaBoxOnAir(fittedWith = 43)
        val connector = factory.createConnector(KeyProvider.ota, "42")
        await {
            connector.registerProvider().observeAsBoolean(true)
            connector.downloadKey().observeAsBoolean(true)
        }
        assertEquals(42L, core.env.get<OtaConnectionHandler>().otaService!!.usedKey?.otaId)
        await { connector.connect().observeAsBoolean(true) }
        assertEquals(OtaCarConnector.OtaBleException(BleError.KEY_INVALID), failure { connector.unlockDoors(false).observeAsBoolean(true) })
        assertEquals(ConnectionState.ErrorInvalidKey, connector.connectionState)
        await { connector.disconnect().observeAsBoolean(true) }

        // Bluetooth off: connecting fails with the BLE error, and the state says why.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        assertEquals(OtaCarConnector.OtaBleException(BleError.BLUETOOTH_OFF), failure { connector.connect().observeAsBoolean(true) })
        assertEquals(ConnectionState.ErrorBluetooth, connector.connectionState)
        // Enabling the start fails the same way (it used to leave its caller waiting).
        assertEquals(OtaCarConnector.OtaBleException(BleError.BLUETOOTH_OFF), failure { connector.enableEngine().observeAsBoolean(true) })

        // A key the backend doesn't know, and the backend out of reach.
        assertTrue(failure { factory.createConnector(KeyProvider.ota, "7").downloadKey().observeAsBoolean(true) } is OtaCarConnector.OtaApiException)
        ota.stop()
        assertTrue(failure { factory.createConnector(KeyProvider.ota, "42").downloadKey().observeAsBoolean(true) } is NetworkError)
    }

    @Test
    fun otaBleErrors_mapToTheConnectionStateShown() {
        val connector = factory.createConnector(KeyProvider.ota, "42") as OtaCarConnector
        val state = { e: BleError -> OtaCarConnector.mapBleError(connector, e) }
        assertEquals(ConnectionState.ErrorBluetooth, state(BleError.BLUETOOTH_OFF))
        assertEquals(ConnectionState.ErrorInvalidKey, state(BleError.KEY_INVALID))
        assertEquals(ConnectionState.ErrorTooLate, state(BleError.KEY_TOO_LATE))
        assertEquals(ConnectionState.NotConnected, state(BleError.DEVICE_NOT_FOUND))
        // A timeout keeps the state shown.
        core.env.get<OtaConnectionHandler>().connectionState.value = ConnectionState.Loading
        assertEquals(ConnectionState.Loading, state(BleError.TIME_OUT_ACTION))
    }
}
