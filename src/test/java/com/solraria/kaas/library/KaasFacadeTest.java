/*
 * Drives the public KAAS.shared entry point the way an integrating app would, against a local KaaS
 * server, a vehicle box reachable over BLE and an installed keystore provider. Every test starts
 * from a cleared singleton and a fresh server. Calls must come in order: init, then openSession
 * with a token built from the server's URL and public key, then key calls. BLE tests also need a
 * selected key whose box is advertising. Teardown clears the singleton again and resets RxJava's
 * global plugins, because the BLE helper replaces the global error handler.
 */
package com.solraria.kaas.library;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;

import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NotInitializedException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleAuthenticationException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.exception.ble.KaaSBleTimeSyncException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.push.KAASFirebaseMessagingService;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subscribers.TestSubscriber;
import stubs.box.VehicleBox;
import stubs.kaas.KaasServer;
import stubs.keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The KAAS jobs through KAAS.shared as an integrating app calls them, against the KaaS server
 * stand-in, the vehicle-box stand-in, the native security stand-in and the keystore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaasFacadeTest {

    /**
     * Fixed instant used as every key's validity start, so created keys don't depend on the
     * current clock.
     */
    private static final DateTime START = new DateTime(1_700_000_000_000L);

    private KaasServer server;

    @Before
    public void setUp() throws Exception {
        // Registers the keystore provider before the SDK is initialised in any test.
        AndroidKeyStoreProvider.install();
        server = new KaasServer();
        // The session response token built below carries this same api key and secret.
        server.addCredentials("api-key", "secret");
        // Clears any state left by an earlier test, so this test's init doesn't throw
        // AlreadyInitializedException.
        KAAS.shared.clear();
    }

    @After
    public void tearDown() throws Exception {
        KAAS.shared.clear();
        server.stop();
        // Removes the no-op error handler that selectKeyOfABoxInReach installs, so it can't hide
        // errors in later tests.
        RxJavaPlugins.reset();
    }

    /** A dev build's Config: Robolectric's runtime is a debuggable emulator. */
    private static void init() {
        // A second call without clear() throws AlreadyInitializedException, as
        // initOnceAndNoCallBeforeInit checks.
        KAAS.shared.init(new KAAS.Config(RuntimeEnvironment.getApplication())
                .allowDebugMode().allowRooted().allowRunOnSimulator());
    }

    /** The token the integrator's backend answers with; its clear part names the KaaS host. */
    private String sessionResponseToken() {
        String host = server.url().replaceFirst("^https://", "");
        String json = "{\"version\":1,\"backendPublicKey\":\"" + server.publicKey + "\",\"clearTextMessage\":"
                + "{\"url\":\"" + host + "\",\"apiKey\":\"api-key\",\"secretKey\":\"secret\"}}";
        // The token is the version prefix "1$" followed by unwrapped Base64 of the JSON. payload()
        // reads request tokens in the same format.
        return "1$" + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private void openSession() throws Throwable {
        // sync blocks until the result arrives; anything other than SUCCESSFUL fails the calling
        // test here.
        assertEquals(OpenSessionResult.SUCCESSFUL,
                KAAS.shared.openSession(SessionResponse.with(sessionResponseToken())).sync());
    }

    private static VirtualKey createVirtualKey(String id, String box) throws Throwable {
        // The key is valid for one day from START. The other builder arguments are passed as they
        // stand.
        return KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest.Builder(id, box, START, START.plusDays(1),
                3L, "OPEN", true).build()).sync();
    }

    @Test
    public void initOnceAndNoCallBeforeInit() {
        try {
            // isSessionOpened serves as a probe here: it throws NotInitializedException before
            // init.
            KAAS.shared.isSessionOpened();
            fail();
        } catch (NotInitializedException expected) {
            // Nothing works before init.
        }
        init();
        // After init, no session is open until openSession succeeds.
        assertFalse(KAAS.shared.isSessionOpened());
        try {
            init();
            fail();
        } catch (AlreadyInitializedException expected) {
            // One init per process, until clear().
        }
    }

    private static JSONObject payload(SessionRequest request) throws Exception {
        String token = request.getToken();
        // Request tokens use the same "1$" prefix as response tokens; substring(2) strips it
        // before the Base64 decode.
        assertTrue(token.startsWith("1$"));
        return new JSONObject(new String(Base64.decode(token.substring(2), Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void createSessionRequestTokenAndGetSessionRequestToken() throws Throwable {
        init();
        JSONObject created = payload(KAAS.shared.createSessionRequestToken().sync());
        assertEquals(1, created.getInt("version"));
        assertEquals("Android", created.getString("phoneOS"));
        assertFalse(created.getString("onlinePublicKey").isEmpty());
        // Push is not enabled: no push token in the request.
        assertFalse(created.has("pushProviderToken"));
        // Reading the token back gives the same online public key, so the second call reuses the
        // key pair the first call produced.
        JSONObject got = payload(KAAS.shared.getSessionRequestToken().sync());
        assertEquals(created.getString("onlinePublicKey"), got.getString("onlinePublicKey"));
    }

    @Test
    public void openSessionWithABrokenToken() throws Throwable {
        init();
        // The token's Base64 decodes to text that isn't JSON. openSession reports an invalid
        // token, and the session stays closed.
        String token = "1$" + Base64.encodeToString("not json".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, KAAS.shared.openSession(SessionResponse.with(token)).sync());
        assertFalse(KAAS.shared.isSessionOpened());
    }

    @Test
    public void keyCallsThroughAnOpenSessionThenCloseSession() throws Throwable {
        init();
        openSession();
        assertTrue(KAAS.shared.isSessionOpened());

        // The assertion expects the Bluetooth name to be the box id with a "KAAS-" prefix: box-1
        // gives KAAS-box-1.
        assertEquals("KAAS-box-1", createVirtualKey("vk-1", "box-1").getBluetoothName());
        VirtualKey updated = KAAS.shared.updateVirtualKey(new UpdateVirtualKeyRequest("vk-1", null, 2L, START,
                START.plusDays(7), 9L, "OPEN", true)).sync();
        // Only the end date is checked. It moves from one day after START to seven days after
        // START.
        assertEquals(START.plusDays(7).getMillis(), updated.getValidityEndDate().getMillis());

        // A synchronisation push makes the SDK fetch the keys (signatures checked); the new one becomes selectable.
        createVirtualKey("vk-2", "box-2");
        // Simulates a SYNCHRONISATION push arriving at the messaging service, which starts a key
        // fetch in the background.
        new KAASFirebaseMessagingService().onMessageReceived(
                new RemoteMessage.Builder("kaas@push").addData("action", "SYNCHRONISATION").build());
        VirtualKey selected = null;
        // Polls every 20 ms for up to 5 s, because the fetch runs asynchronously. Until vk-2
        // reaches the cache, selectVirtualKey throws. The last error is rethrown once the deadline
        // passes.
        for (long deadline = System.currentTimeMillis() + 5000; selected == null; Thread.sleep(20)) {
            try {
                selected = KAAS.shared.selectVirtualKey(SelectVirtualKeyRequest.fromVirtualKeyId("vk-2")).sync();
            } catch (Throwable notYet) {
                if (System.currentTimeMillis() > deadline) {
                    throw notYet;
                }
            }
        }
        assertEquals("vk-2", KAAS.shared.getSelectedVirtualKey().sync().getId());
        // Two keys are expected: vk-1 and vk-2, both created in this session.
        assertEquals(2, KAAS.shared.getVirtualKeys().reactivex().blockingFirst().size());

        assertEquals(RevokeVirtualKeyResult.OK, KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest("vk-1")).sync());
        // The refreshed push token is sent to the server, which exposes it as pushToken.
        assertTrue(KAAS.shared.onTokenRefresh("push-token-1").sync());
        assertEquals("push-token-1", server.pushToken);

        assertTrue(KAAS.shared.closeSession().sync());
        assertFalse(KAAS.shared.isSessionOpened());
        try {
            createVirtualKey("vk-3", "box-3");
            fail();
        } catch (SessionClosedException expected) {
            // Every key call needs an open session.
        }
    }

    /**
     * A Rabbit box in reach whose clock needs the backend's time, and the key for it selected: Bluetooth and
     * location on as the user grants them.
     */
    private VehicleBox selectKeyOfABoxInReach() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the location and Bluetooth runtime permissions and turns the adapter and location
        // on, so connect isn't refused before reaching the box.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Late BLE errors after a test's last step must not fail the next test.
        RxJavaPlugins.setErrorHandler(error -> { });
        // Registers box-r on the server with the type string RABBIT, so that keys can be created
        // for it.
        server.addSharedDevice("box-r", "RABBIT");
        // The box advertises under KAAS-box-r, which matches the "KAAS-" plus box id naming the
        // key gets. The last argument is passed as it stands.
        VehicleBox box = new VehicleBox(app, "KAAS-box-r", "AA:BB:CC:DD:EE:31", 244);
        // During connect, the SDK reads these files. The seed ends up at the start of the first
        // se/set write, as scanConnectSendCommandsAndDisconnect checks.
        box.putFile("time/st", new byte[]{2});
        box.putFile("time/seed", "seed-1".getBytes(StandardCharsets.UTF_8));
        box.advertise();
        init();
        openSession();
        createVirtualKey("vk-r", "box-r");
        // Fetching the keys fills the cache; selectVirtualKey can only find keys that are already
        // cached.
        KAAS.shared.getVirtualKeys().reactivex().blockingFirst();
        KAAS.shared.selectVirtualKey(SelectVirtualKeyRequest.fromVirtualKeyId("vk-r")).sync();
        return box;
    }

    /** Connects to the selected key's box; the link lives while the caller stays subscribed. */
    private static TestSubscriber<ConnectionResult> connect() {
        // test() subscribes immediately. The returned subscriber holds the link, so callers
        // dispose it at the end.
        TestSubscriber<ConnectionResult> link = KAAS.shared.connect(20).reactivex().test();
        // Waits up to 30 s, in 10 ms sleeps, for the first ConnectionResult.
        link.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 30_000L);
        link.assertValue(ConnectionResult.SUCCESSFUL);
        return link;
    }

    @Test
    public void scanConnectSendCommandsAndDisconnect() throws Throwable {
        VehicleBox box = selectKeyOfABoxInReach();
        assertEquals(ScanResult.VISIBLE, KAAS.shared.scan(10).sync());
        // Subscribed well before the disconnect: the stream leaves out the state current when it attaches.
        TestSubscriber<BleConnectionState> states = KAAS.shared.connectionStateChanged().reactivex().test();

        TestSubscriber<ConnectionResult> link = connect();
        assertTrue(KAAS.shared.isConnected().sync());
        assertTrue(box.isSecureSessionOpen());
        // Time sync: the box's seed went through the backend, whose answer (seed + server time) the box got;
        // then the ECU sync: the backend's message for the new key.
        List<byte[]> received = box.writes("se/set");
        // The first write holds the 6 seed bytes "seed-1", followed by an 8-byte big-endian
        // timestamp in seconds at offset 6.
        assertEquals("seed-1", new String(Arrays.copyOf(received.get(0), 6), StandardCharsets.UTF_8));
        // The backend's time must lie within 60 s of the phone's clock, compared in seconds.
        assertTrue(Math.abs(ByteBuffer.wrap(received.get(0), 6, 8).getLong() - System.currentTimeMillis() / 1000L) < 60);
        // The second write is the ECU sync message. Its bytes are the key id.
        assertEquals("vk-r", new String(received.get(1), StandardCharsets.UTF_8));

        // Each command's effect is checked on the box's lock state, not just on the returned
        // result.
        assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(Command.UNLOCK).sync());
        assertFalse(box.isLocked());
        assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(Command.LOCK).sync());
        assertTrue(box.isLocked());

        assertTrue(KAAS.shared.disconnect().sync());
        // The disconnect result can arrive before the state stream reports it, so this polls up to
        // 30 s for DISCONNECTED.
        for (long deadline = System.currentTimeMillis() + 30_000L;
                !states.values().contains(BleConnectionState.DISCONNECTED) && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
        }
        assertTrue(states.values().contains(BleConnectionState.DISCONNECTED));
        // Releases the connect subscription that held the link.
        link.dispose();
    }

    @Test
    public void connectAgainAfterDisconnect() throws Throwable {
        VehicleBox box = selectKeyOfABoxInReach();
        TestSubscriber<ConnectionResult> first = connect();
        assertTrue(KAAS.shared.disconnect().sync());
        // Waits up to 30 s for isConnected to turn false before starting the second connect.
        for (long deadline = System.currentTimeMillis() + 30_000L;
                KAAS.shared.isConnected().sync() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
        }
        // The first connect subscription is released before the second connect begins.
        first.dispose();
        // The new link gets its own transfer queue: the box hears the command.
        TestSubscriber<ConnectionResult> link = connect();
        assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(Command.UNLOCK).sync());
        assertFalse(box.isLocked());
        link.dispose();
    }

    private static double voltage(SynthesisResponse response) {
        // Takes the first reading of the battery voltage item and widens it to double, whatever
        // numeric type it was decoded as.
        return ((Number) response.getSynthesisResponseItems().get(Item.ITEM_BATTERYVOLTAGE).get(0).getValue()).doubleValue();
    }

    @Test
    public void vehicleDataOfTheConnectedBox() throws Throwable {
        VehicleBox box = selectKeyOfABoxInReach();
        // Item 1 holds 87.5 and item 4 holds 12.5. The assertions below read them back as state of
        // charge and battery voltage. The third argument is passed as it stands.
        box.setReading(1, 87.5, 3);
        box.setReading(4, 12.5, null);
        TestSubscriber<ConnectionResult> link = connect();

        List<Item> items = KAAS.shared.discoverVehicleData().sync();
        assertTrue(items.contains(Item.ITEM_STATEOFCHARGE));
        assertTrue(items.contains(Item.ITEM_BATTERYVOLTAGE));
        SynthesisRequest request = new SynthesisRequest();
        // Requests item 4 only, the voltage reading set above.
        request.addItem(4L);
        assertEquals(12.5, voltage(KAAS.shared.readRawVehicleData(request).sync()), 0.001);
        VehicleDataResponse all = KAAS.shared.getVehicleData(DataItem.ALL_DATA_SET).sync();
        assertEquals(12.5, ((Number) all.batteryVoltage.getValue()).doubleValue(), 0.001);
        assertEquals(87.5, ((Number) all.stateOfCharge.getValue()).doubleValue(), 0.001);

        SynthesisChangedRequest changes = new SynthesisChangedRequest();
        // On change only (period 0): the box acknowledges the subscription, then a changed reading reaches the
        // caller (set again until the subscription is in place).
        changes.getItemSynthesisChanged().put(4, new SynthesisChangedOptions(true, 0, 0, 0));
        TestSubscriber<SynthesisResponse> updates = KAAS.shared.vehicleDataChanged(changes).reactivex().test();
        // The loop stops at the first update, the first error, or after 30 s, whichever comes
        // first. An error is then reported by assertNoErrors rather than by a missing value.
        for (long deadline = System.currentTimeMillis() + 30_000L;
                updates.valueCount() == 0 && updates.errorCount() == 0 && System.currentTimeMillis() < deadline; ) {
            box.setReading(4, 13.0, null);
            Thread.sleep(100);
        }
        updates.assertNoErrors();
        // The first update carries the changed reading, 13.0.
        assertEquals(13.0, voltage(updates.values().get(0)), 0.001);
        updates.dispose();
        link.dispose();
    }

    @Test
    public void connectOfflineToABoxThatNeedsTheTime() throws Throwable {
        VehicleBox box = selectKeyOfABoxInReach();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The box needs the backend's time, but the phone is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            // blockingFirst rethrows the stream's error. The time-sync failure arrives wrapped as
            // the cause of a KaaSBleException.
            KAAS.shared.connect(20).reactivex().blockingFirst();
            fail();
        } catch (KaaSBleException expected) {
            assertTrue(expected.getCause() instanceof KaaSBleTimeSyncException);
        }
        // Nothing reached se/set: the connection stopped before any time or ECU sync data was
        // written to the box.
        assertTrue(box.writes("se/set").isEmpty());
    }

    @Test
    public void connectToABoxThatRefusesTheKey() throws Throwable {
        VehicleBox box = selectKeyOfABoxInReach();
        // From here on, the box rejects the key during the secure session handshake.
        box.refuseKeys();
        try {
            KAAS.shared.connect(20).reactivex().blockingFirst();
            fail();
        } catch (KaaSBleAuthenticationException expected) {
            // The TLS handshake ends in the box's alert: authentication failed.
        }
        // The box never reached an open secure session.
        assertFalse(box.isSecureSessionOpen());
    }
}
