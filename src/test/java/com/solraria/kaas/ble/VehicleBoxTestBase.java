/*
 * A base class for the BLE tests that prepares a Robolectric device and gives subclasses the box
 * and connection helpers. Before each test it grants the location and Bluetooth permissions, turns
 * on the adapter and location, starts the box advertising and creates the client; after each test
 * it resets the Rx error handler. scanBox and connect block with TIMEOUT_S bounds, and connect
 * stores what it returns in held.
 */
package com.solraria.kaas.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.solraria.kaas.ble.internal.authentication.NoAuthenticationController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subscribers.TestSubscriber;
import stubs.box.VehicleBox;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the BLE tests: Bluetooth and location on, the vehicle-box stand-in advertising,
 * and the SDK's client from KaasBleClient.create(context).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class VehicleBoxTestBase {
    /** A Rabbit box name ("ACCM" + 16 lowercase letters/digits). */
    static final String BOX_NAME = "ACCM0123456789abcdef";
    static final String BOX_MAC = "AA:BB:CC:DD:EE:01";
    /**
     * In seconds; used both as the Rx timeout and as the polling deadline in the tests.
     */
    static final int TIMEOUT_S = 10;

    Application app;
    BluetoothAdapter adapter;
    VehicleBox box;
    KaasBleClient client;
    /** Keeps the test's connections reachable: the SDK's connection objects end their notifications when collected. */
    final java.util.List<Object> held = new java.util.ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the location and Bluetooth permissions before the client is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Errors that arrive after a stream was disposed (link teardown) are not the test's concern.
        RxJavaPlugins.setErrorHandler(error -> { });
        box = new VehicleBox(app, BOX_NAME, BOX_MAC, 244);
        box.advertise();
        client = KaasBleClient.create(app);
    }

    @After
    public void tearDown() {
        // Puts back the default handler so the no-op set in setUp does not carry over to other
        // test classes.
        RxJavaPlugins.reset();
    }

    KaasDevice scanBox() {
        // Throws a timeout if no device with BOX_NAME is found within TIMEOUT_S.
        return client.scanKaasDevice(BOX_NAME).timeout(TIMEOUT_S, TimeUnit.SECONDS).blockingGet().getKaasDevice();
    }

    TestSubscriber<KaasBleConnection> connect(KaasDevice device) {
        TestSubscriber<KaasBleConnection> connection = device.establishConnection(
                new KaasDeviceConfig.Builder(new NoAuthenticationController(), 247).build()).test();
        // awaitCount does not fail by itself; assertValueCount fails the test when no connection
        // arrived in time.
        connection.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, TIMEOUT_S * 1000L);
        connection.assertValueCount(1);
        // The device, subscriber and connection are all kept, so none of them can be collected
        // while the test still uses them.
        held.add(device);
        held.add(connection);
        held.add(connection.values().get(0));
        return connection;
    }
}
