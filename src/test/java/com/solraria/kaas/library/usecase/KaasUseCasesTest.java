/*
 * Exercises use cases directly, as KAAS builds them, through the Callables they hand out. Setup
 * wires a REST client to a local KaaS server, a Room database behind the key cache, a repository
 * over both, and preferences with SESSION_OPEN set. A key must be created on the server and then
 * fetched through repository.getVirtualKeys before a use case can select or scan for it. BLE tests
 * grant permissions and turn Bluetooth and location on before building the client. The last test
 * clears preferences to show how a closed session is reported.
 */
package com.solraria.kaas.library.usecase;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.room.Room;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.cache.KeyedCacheImpl;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.source.VirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApiImpl;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.Callable;
import com.solraria.kaas.library.Callback;
import com.solraria.kaas.library.e.AppPreferences;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.mapper.VirtualKeyConverter;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Flowable;
import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.TestSubscriber;
import stubs.kaas.KaasServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The KAAS jobs not yet run through KAAS.shared (KaasFacadeTest), through the use cases KAAS calls
 * and the Callables they hand out, against the KaaS server stand-in: their keys must be in the cache,
 * which only getVirtualKeys fills, and the stand-in's keys don't pass its signature check yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaasUseCasesTest {

    /**
     * Fixed instant used as every key's validity start.
     */
    private static final DateTime START = new DateTime(1_700_000_000_000L);

    private KaasServer server;
    private RepositoryDatabase database;
    private RestApiImpl api;
    private VirtualKeyDataRepository repository;
    private AppPreferences preferences;
    private final JobExecutor executor = new JobExecutor();
    private final VirtualKeyConverter converter = new VirtualKeyConverter();

    @Before
    public void setUp() throws Exception {
        server = new KaasServer();
        server.addCredentials("api-key", "secret");
        // The numeric and list arguments are passed as they stand.
        api = new RestApiImpl(new VirtualKeyMapper(), new EcuMessageMapper(),
                new RtcSyncMapper(new EcuMessageMapper(), new EcuCommandEntityMapper()),
                5000L, 0, new ArrayList<>(), HttpLogLevel.NONE, null);
        // Points the client at the local server, with the credentials registered above.
        api.baseUrl(server.url());
        api.setAuthentication("api-key", "secret");
        // Database behind the key cache; it is closed in tearDown.
        database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), RepositoryDatabase.class, "kaas-usecases")
                .addMigrations(RepositoryDatabase.MIGRATION_7_8, RepositoryDatabase.MIGRATION_8_9).build();
        repository = new VirtualKeyDataRepository(new VirtualKeyRepositoryFactory(new KeyedCacheImpl(database), api),
                new VirtualKeyEntityDataMapper(), new VirtualKeyPrivateDataMapper());
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // Marks the session open, so the use cases' session check passes. The last test clears it
        // again.
        preferences.setTrue(AppPreferences.Key.SESSION_OPEN);
    }

    @After
    public void tearDown() {
        database.close();
        server.stop();
    }

    private VirtualKey create(String id, String box) throws Throwable {
        // Creates the key on the server through the use case's Callable; sync blocks until it
        // returns or throws.
        return new CreateVirtualKeyUseCase(executor, preferences, converter, repository, null)
                .createSingleCallable(new CreateVirtualKeyRequest.Builder(id, box, START, START.plusDays(1), 3L, "OPEN", true).build())
                .sync();
    }

    @Test
    public void selectVirtualKeyAndGetSelectedVirtualKey() throws Throwable {
        GetSelectedVirtualKeyUseCase getSelected = new GetSelectedVirtualKeyUseCase(executor, preferences, converter,
                new SelectedVirtualKeyProvider(preferences, repository));
        try {
            getSelected.createSingleCallable(null).sync();
            fail();
        } catch (NoSelectedVirtualKeyException expected) {
            // Nothing is selected yet.
        }
        create("vk-4", "box-4");
        // Fetching on the io scheduler fills the cache; selecting a key that exists only on the
        // server would fail.
        repository.getVirtualKeys().subscribeOn(Schedulers.io()).blockingFirst();

        // Select needs a disconnect use case. This one is built with a null third argument.
        DisconnectVehicleUseCase disconnect = new DisconnectVehicleUseCase(executor, preferences, null,
                new SelectedVirtualKeyProvider(preferences, repository));
        VirtualKey selected = new SelectVirtualKeyUseCase(executor, preferences, converter, repository, disconnect)
                .createSingleCallable(SelectVirtualKeyRequest.fromVirtualKeyId("vk-4")).sync();
        assertEquals("vk-4", selected.getId());
        assertEquals("vk-4", getSelected.createSingleCallable(null).sync().getId());
    }

    /** Creates a key on the server, lets the repository cache it and selects it, as selectVirtualKey leaves it. */
    private void selectKey(String id, String box) throws Throwable {
        create(id, box);
        repository.getVirtualKeys().subscribeOn(Schedulers.io()).blockingFirst();
        // Writes the selection straight into preferences, skipping SelectVirtualKeyUseCase and its
        // disconnect step.
        preferences.putString(AppPreferences.Key.SELECTED_VIRTUAL_KEY_ID, id);
    }

    private KaasBleClient bleClient() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // High-accuracy location mode, together with the granted permissions and an enabled
        // adapter, makes the client's first reported state READY.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        return KaasBleClient.create(app);
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void scanWithoutTheBoxInReachIsNotVisible() throws Throwable {
        selectKey("vk-6", "box-6");
        // No box advertises in this test, so a one-second scan ends NOT_VISIBLE.
        assertEquals(ScanResult.NOT_VISIBLE, new ScanVehicleUseCase(executor, preferences, bleClient(),
                new SelectedVirtualKeyProvider(preferences, repository))
                .createSingleCallable(ScanVehicleUseCase.Params.of(1, TimeUnit.SECONDS)).sync());
    }

    @Test
    public void bluetoothStateChanged() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        Callable<BluetoothState, Flowable<BluetoothState>> callable =
                new BluetoothStateChangedUseCase(executor, preferences, bleClient()).createFlowableCallable(null);
        try {
            callable.sync();
            fail();
        } catch (UnsupportedOperationException expected) {
            // A stream of states has no single value to wait for.
        }
        TestSubscriber<BluetoothState> states = callable.reactivex().test();
        // The first state arrives right after subscribing: READY, since Bluetooth is on.
        states.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000L);
        // A broadcast sent before the receiver is registered would be missed, so this waits for
        // the registration.
        awaitAdapterStateReceiver(app);
        for (boolean on : new boolean[]{false, true}) {
            // Each adapter change is followed by its broadcast and an idle of the main looper, so
            // the receiver runs before the next toggle.
            shadowOf(adapter()).setEnabled(on);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
            shadowOf(Looper.getMainLooper()).idle();
        }
        states.awaitCount(3, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000L);
        // The expected sequence is the initial READY, then the adapter off, then back on.
        assertEquals(Arrays.asList(BluetoothState.READY, BluetoothState.BLUETOOTH_NOT_ENABLED, BluetoothState.READY),
                states.values());
        assertEquals(Callable.State.RUNNING, callable.getState());
        // Cancelling the running stream moves the callable from RUNNING to COMPLETED.
        callable.cancel();
        assertEquals(Callable.State.COMPLETED, callable.getState());
    }

    /** RxAndroidBle registers its adapter receiver on a background thread after the subscription. */
    private static void awaitAdapterStateReceiver(Application app) {
        // After 5 s this gives up without an error, and the state assertions that follow then
        // fail.
        long deadline = System.currentTimeMillis() + 5000L;
        while (System.currentTimeMillis() < deadline) {
            for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                if (receiver.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    return;
                }
            }
            SystemClock.sleep(10);
        }
    }

    @Test
    public void callsWithTheSessionClosedFailAndAsyncReportsTheError() throws Throwable {
        // Clears SESSION_OPEN, along with every other preference, so the create is refused.
        preferences.clear();
        Callable<VirtualKey, ?> callable = new CreateVirtualKeyUseCase(executor, preferences, converter, repository, null)
                .createSingleCallable(new CreateVirtualKeyRequest.Builder("vk-5", "box-5", START, START.plusDays(1), 3L, "OPEN", true).build());
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // async reports through the callback. Both paths count down the latch, but only onFailure
        // records the error.
        callable.async(new Callback<VirtualKey>() {
            @Override
            public void onSuccess(VirtualKey result) {
                done.countDown();
            }

            @Override
            public void onFailure(Throwable throwable) {
                error.set(throwable);
                done.countDown();
            }
        });
        // Fails if neither callback runs within 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // A success leaves error null, which fails this instanceof check.
        assertTrue(error.get() instanceof SessionClosedException);
    }
}
