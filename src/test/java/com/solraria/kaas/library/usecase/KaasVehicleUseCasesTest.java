package com.solraria.kaas.library.usecase;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.room.Room;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.KaasDeviceConfig;
import com.solraria.kaas.ble.internal.authentication.NoAuthenticationController;
import com.solraria.kaas.core.VirtualKeyPrivate;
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
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.library.e.AppPreferences;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.UnsupportedVehicleDataOperations;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.TestSubscriber;
import stubs.box.VehicleBox;
import stubs.kaas.KaasServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The KAAS jobs on a box in reach, through the use cases KAAS calls, against the vehicle-box and KaaS
 * server stand-ins. The link is opened by the BLE layer, as ConnectVehicle (not in the build yet) would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaasVehicleUseCasesTest {

    private static final String BOX_NAME = "ACCM00112233445566aa";

    private KaasServer server;
    private RepositoryDatabase database;
    private AppPreferences preferences;
    private SelectedVirtualKeyProvider keys;
    private KaasBleClient client;
    private VehicleBox box;
    private final JobExecutor executor = new JobExecutor();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        RxJavaPlugins.setErrorHandler(error -> { });

        server = new KaasServer();
        server.addCredentials("api-key", "secret");
        RestApiImpl api = new RestApiImpl(new VirtualKeyMapper(), new EcuMessageMapper(),
                new RtcSyncMapper(new EcuMessageMapper(), new EcuCommandEntityMapper()),
                5000L, 0, new ArrayList<>(), HttpLogLevel.NONE, null);
        api.baseUrl(server.url());
        api.setAuthentication("api-key", "secret");
        database = Room.databaseBuilder(app, RepositoryDatabase.class, "kaas-vehicle").build();
        KeyedCacheImpl cache = new KeyedCacheImpl(database);
        VirtualKeyDataRepository repository = new VirtualKeyDataRepository(new VirtualKeyRepositoryFactory(cache, api),
                new VirtualKeyEntityDataMapper(), new VirtualKeyPrivateDataMapper());

        // The key of a Rabbit box, as the backend delivers it, then selected.
        api.createVirtualKey(new CreateVirtualKeyJsonRequest.Builder("vk-r", "box-r", DateTime.now(),
                DateTime.now().plusDays(1), 3L, "OPEN", true).build()).blockingGet();
        repository.getVirtualKeys().subscribeOn(Schedulers.io()).blockingFirst();
        VirtualKeyPrivate key = repository.getVirtualKey("vk-r").subscribeOn(Schedulers.io()).blockingGet().get(0);
        key.setBluetoothName(BOX_NAME);
        key.setSharedDeviceModuleType("RABBIT");
        io.reactivex.Completable.fromAction(() -> cache.putAll(Collections.singletonList(key)))
                .subscribeOn(Schedulers.io()).blockingAwait();
        preferences = new AppPreferences(app);
        preferences.setTrue(AppPreferences.Key.SESSION_OPEN);
        preferences.putString(AppPreferences.Key.SELECTED_VIRTUAL_KEY_ID, "vk-r");
        keys = new SelectedVirtualKeyProvider(preferences, repository);

        box = new VehicleBox(app, BOX_NAME, "AA:BB:CC:DD:EE:21", 244);
        box.advertise();
        box.setReading(1, 87.5, 3);
        box.setReading(4, 12.5, null);
        client = KaasBleClient.create(app);
    }

    @After
    public void tearDown() {
        database.close();
        server.stop();
        RxJavaPlugins.reset();
    }

    private static double voltage(SynthesisResponse response) {
        return ((Number) response.getSynthesisResponseItems().get(Item.ITEM_BATTERYVOLTAGE).get(0).getValue()).doubleValue();
    }

    @Test
    public void scanConnectReadAndObserveVehicleDataAndDisconnect() throws Throwable {
        assertEquals(ScanResult.VISIBLE, new ScanVehicleUseCase(executor, preferences, client, keys)
                .createSingleCallable(ScanVehicleUseCase.Params.of(10, TimeUnit.SECONDS)).sync());

        KaasDevice device = client.getKaasDevice(BOX_NAME);
        TestSubscriber<KaasBleConnection> link = device.establishConnection(
                new KaasDeviceConfig.Builder(new NoAuthenticationController(), 247).build()).test();
        link.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 10_000L);
        assertTrue(new IsConnectedUseCase(executor, preferences, keys, client).createSingleCallable(null).sync());

        List<Item> items = new DiscoverVehicleDataUseCase(executor, preferences, client, keys,
                new RabbitVehicleDataOperations(), new UnsupportedVehicleDataOperations()).createSingleCallable(null).sync();
        assertTrue(items.contains(Item.ITEM_STATEOFCHARGE));
        assertTrue(items.contains(Item.ITEM_BATTERYVOLTAGE));

        SynthesisRequest request = new SynthesisRequest();
        request.addItem(4L);
        SynthesisResponse response = new ReadRawVehicleDataUseCase(executor, client, keys,
                new RabbitVehicleDataOperations(), new UnsupportedVehicleDataOperations())
                .createSingleCallable(ReadRawVehicleDataUseCase.Params.of(request)).sync();
        assertEquals(12.5, ((Number) response.getSynthesisResponseItems().get(Item.ITEM_BATTERYVOLTAGE).get(0).getValue()).doubleValue(), 0.001);

        VehicleDataResponse all = new GetVehicleDataUseCase(executor, preferences, client, keys,
                new RabbitVehicleDataOperations(), new UnsupportedVehicleDataOperations())
                .createSingleCallable(GetVehicleDataUseCase.Params.of(DataItem.ALL_DATA_SET)).sync();
        assertEquals(12.5, ((Number) all.batteryVoltage.getValue()).doubleValue(), 0.001);
        assertEquals(87.5, ((Number) all.stateOfCharge.getValue()).doubleValue(), 0.001);

        SynthesisChangedRequest changes = new SynthesisChangedRequest();
        changes.getItemSynthesisChanged().put(4, new SynthesisChangedOptions(true, 100, 0, 0));
        TestSubscriber<SynthesisResponse> updates = new VehicleDataChangedUseCase(executor, preferences, client, keys,
                new RabbitVehicleDataOperations(), new UnsupportedVehicleDataOperations())
                .createFlowableCallable(VehicleDataChangedUseCase.Params.of(changes)).reactivex().test();
        updates.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 10_000L);
        box.setReading(4, 13.0, null);
        long deadline = System.currentTimeMillis() + 10_000L;
        while (voltage(updates.values().get(updates.valueCount() - 1)) != 13.0 && System.currentTimeMillis() < deadline) {
            SystemClock.sleep(10);
        }
        assertEquals(13.0, voltage(updates.values().get(updates.valueCount() - 1)), 0.001);
        updates.dispose();

        TestSubscriber<BleConnectionState> states = new ConnectionStateChangedUseCase(executor, preferences, keys, client)
                .createFlowableCallable(null).reactivex().test();
        assertTrue(new DisconnectVehicleUseCase(executor, preferences, client, keys).createSingleCallable(null).sync());
        deadline = System.currentTimeMillis() + 10_000L;
        while (!states.values().contains(BleConnectionState.DISCONNECTED) && System.currentTimeMillis() < deadline) {
            SystemClock.sleep(10);
        }
        assertTrue(states.values().contains(BleConnectionState.DISCONNECTED));
    }
}
