/*
 * Runs the virtual key, ECU message and ECU command repositories end to end under Robolectric. A
 * RestApiImpl pointed at a local KaasServer is the remote source, and a Room RepositoryDatabase
 * behind KeyedCacheImpl is the local one; VirtualKeyRepositoryFactory hands both to
 * VirtualKeyDataRepository. Each test seeds the server through the api directly, reads through a
 * repository, and then reads the cache to see what the repository wrote back. Stopping the server
 * or changing the signing secret mid-test drives the fallback and error paths. The message and
 * command repositories are built inside their own tests on the same database and api.
 */
package com.solraria.kaas.core.repository;

import android.app.Application;
import android.util.Base64;

import androidx.room.Room;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.e.EcuCommandHolder;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.cache.EcuCommandStore;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.e.EcuMessageHolder;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.cache.KeyedCacheImpl;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.source.VirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyPrivateDataMapper;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.exception.VirtualKeyNotFoundException;
import com.solraria.kaas.core.repository.net.RestApiImpl;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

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
import java.util.TreeSet;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import stubs.kaas.KaasServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The virtual-key, ECU-message and ECU-command jobs through the data repositories (cloud store =
 * KaaS stand-in, local store = the Room cache), subscribed off the main thread as the SDK's use
 * cases do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaasDataRepositoriesTest {

    /**
     * Fixed start instant shared by every created key; createRequest ends each validity window
     * exactly one day later.
     */
    private static final DateTime START = new DateTime(1_700_000_000_000L);

    private KaasServer server;
    private RestApiImpl api;
    /**
     * The key cache here and the ECU message and command stores built in later tests all sit on
     * this one database, so whatever a test writes is visible to every repository it builds.
     */
    private RepositoryDatabase database;
    /**
     * Kept as a field so a test can seed the cache directly, bypassing the repository.
     */
    private KeyedCacheImpl cache;
    private VirtualKeyDataRepository repository;

    @Before
    public void setUp() throws Exception {
        server = new KaasServer();
        server.addCredentials("api-key", "secret");
        // Built the same way as KaasRepositoryJobsTest.newApi, then pointed at the local server
        // and signed with the credential pair registered just above.
        api = new RestApiImpl(new VirtualKeyMapper(), new EcuMessageMapper(),
                new RtcSyncMapper(new EcuMessageMapper(), new EcuCommandEntityMapper()),
                5000L, 0, new ArrayList<>(), HttpLogLevel.NONE, null);
        api.baseUrl(server.url());
        api.setAuthentication("api-key", "secret");
        // Room opens the database lazily on first access, so nothing touches disk until a test
        // reads or writes through a store; the builder does not allow main-thread queries, which
        // is why every call below is subscribed on Schedulers.io.
        database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), RepositoryDatabase.class, "kaas-repository")
                .addMigrations(RepositoryDatabase.MIGRATION_7_8, RepositoryDatabase.MIGRATION_8_9).build();
        cache = new KeyedCacheImpl(database);
        // The factory receives both the cache and the api, which lets the repository answer from
        // either, as the fallback tests below show.
        repository = new VirtualKeyDataRepository(new VirtualKeyRepositoryFactory(cache, api),
                new VirtualKeyEntityDataMapper(), new VirtualKeyPrivateDataMapper());
    }

    @After
    public void tearDown() {
        // Some tests already stopped the server themselves, so stop is called a second time here.
        server.stop();
        database.close();
    }

    /**
     * Every key gets the same window, START to START plus one day, with 3 allowed actions and the
     * single action OPEN; only the id and the shared device id vary.
     */
    private CreateVirtualKeyJsonRequest createRequest(String id, String sharedDeviceId) {
        return new CreateVirtualKeyJsonRequest.Builder(id, sharedDeviceId, START, START.plusDays(1), 3L, "OPEN", true).build();
    }

    /**
     * Sorted set of ids, so assertions ignore the order in which the server or the cache returns
     * keys; duplicate ids collapse into one entry.
     */
    private static TreeSet<String> ids(List<VirtualKeyPrivate> keys) {
        TreeSet<String> ids = new TreeSet<>();
        for (VirtualKeyPrivate key : keys) {
            ids.add(key.getId());
        }
        return ids;
    }

    /**
     * Waits for the first emission of the getVirtualKeys stream and then disposes it, so later
     * emissions are never observed.
     */
    private List<VirtualKeyPrivate> fetch() {
        return repository.getVirtualKeys().subscribeOn(Schedulers.io()).blockingFirst();
    }

    /**
     * Reads what the cache holds, which is how the tests check what a repository call left behind.
     */
    private List<VirtualKeyPrivate> local() {
        return repository.getLocalVirtualKeys().subscribeOn(Schedulers.io()).blockingFirst();
    }

    @Test
    public void fetchVirtualKeysServerThenCache() {
        // These two keys exist only on the server; the cache gets them from the fetch below.
        api.createVirtualKey(createRequest("vk-a", "box-a")).blockingGet();
        api.createVirtualKey(createRequest("vk-b", "box-b")).blockingGet();
        VirtualKeyPrivate stale = new VirtualKeyPrivate();
        stale.setId("vk-gone");
        // Seeds the cache with a key the server never had, off the main thread because putAll
        // writes to Room.
        Completable.fromAction(() -> cache.putAll(Collections.singletonList(stale))).subscribeOn(Schedulers.io()).blockingAwait();

        assertEquals(new TreeSet<>(List.of("vk-a", "vk-b")), ids(fetch()));
        // The server's list replaced the cache: the key the server no longer has is dropped.
        List<VirtualKeyPrivate> cached = local();
        assertEquals(new TreeSet<>(List.of("vk-a", "vk-b")), ids(cached));
        // The validity end survives the server JSON and the cache round trip: START plus one day
        // is 86,400,000 ms after START.
        assertEquals(START.plusDays(1).getMillis(), cached.get(0).getValidityEndDate().getMillis());
    }

    @Test
    public void networkErrorFallsBackToTheCache() {
        api.createVirtualKey(createRequest("vk-c", "box-c")).blockingGet();
        // Fills the cache with vk-c while the server is still up.
        fetch();
        // From here on, every api call fails at the network level.
        server.stop();

        // The stream still delivers vk-c: the connection error does not reach the caller, and the
        // cached list takes its place.
        assertEquals(Collections.singleton("vk-c"), ids(fetch()));
        // refreshVirtualKeys takes the same fallback and returns the cached list rather than an
        // error.
        assertEquals(Collections.singleton("vk-c"),
                ids(repository.refreshVirtualKeys().subscribeOn(Schedulers.io()).blockingGet()));
    }

    @Test
    public void otherErrorsAreNotReplacedByTheCache() {
        api.createVirtualKey(createRequest("vk-u", "box-u")).blockingGet();
        fetch();
        // The server now rejects the signature, which gives a 401 rather than a network failure.
        api.setAuthentication("api-key", "wrong-secret");
        try {
            // The cache still holds vk-u from the earlier fetch, yet the unauthorized error
            // reaches the caller; the cache fallback is not taken for this error.
            fetch();
            fail();
        } catch (ApiUnauthorizedException e) {
            assertEquals(401, e.getCode());
        }
    }

    @Test
    public void createUpdateAndRevokeVirtualKeyThroughTheRepository() {
        // Created through the repository rather than the api, so the key also lands in the cache.
        VirtualKeyPrivate created = repository.createVirtualKey(createRequest("vk-1", "box-1"))
                .subscribeOn(Schedulers.io()).blockingGet();
        // The server returns the shared device id with a KAAS- prefix as the Bluetooth name, so
        // box-1 gives KAAS-box-1.
        assertEquals("KAAS-box-1", created.getBluetoothName());
        // The created key is cached under its id and online flag.
        assertEquals("box-1", repository.getVirtualKey("vk-1", true).subscribeOn(Schedulers.io()).blockingGet().getSharedDeviceId());

        // The update raises the allowed actions from 3 to 9 and stretches the window to seven
        // days; the 2L is passed as it stands.
        repository.updateVirtualKey(new UpdateVirtualKeyJsonRequest.Builder("vk-1", 2L, START, START.plusDays(7), 9L, "OPEN", true).build())
                .subscribeOn(Schedulers.io()).blockingGet();
        // The overload without the flag returns a list, read here at index 0, and it already
        // reflects the update.
        assertEquals(9, repository.getVirtualKey("vk-1").subscribeOn(Schedulers.io()).blockingGet().get(0)
                .getClientDeviceNumberOfActionsAllowed());

        // Revocation removes the key from the cache and from the server alike, as the two checks
        // after it show.
        assertEquals(VirtualKeyRevocationResult.SUCCESSFUL, repository.revokeVirtualKey(
                new RevokeVirtualKeyJsonRequest.Builder("vk-1").build()).subscribeOn(Schedulers.io()).blockingGet());
        assertTrue(local().isEmpty());
        assertTrue(api.getVirtualKeys().blockingGet().isEmpty());
    }

    @Test
    public void fetchEcuMessagesOfSharedDeviceThenFallBackToTheCache() {
        // Message repository on the same database and api, reached through EcuCommandHolder over
        // EcuCommandCacheImpl.
        EcuMessageRepository messages = new EcuMessageDataRepository(
                new EcuCommandHolder(new EcuCommandCacheImpl(database), api), new EcuMessageEntityDataMapper());
        api.createVirtualKey(createRequest("vk-e", "box-e")).blockingGet();
        // Creating a key gives its shared device one message on the server; the encoded payload is
        // Base64 of the key id.
        List<EcuMessagePrivate> fetched = messages.getEcuMessages("box-e").subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals("vk-e", new String(Base64.decode(fetched.get(0).getEncodedMessage(), Base64.DEFAULT)));
        api.createVirtualKey(createRequest("vk-f", "box-f")).blockingGet();
        // A second device's messages are cached too, so the offline reads below can show they are
        // filtered by device.
        messages.getEcuMessages("box-f").subscribeOn(Schedulers.io()).blockingFirst();

        // Offline, each read falls back to the cached messages of the devices it asked for alone.
        server.stop();
        // The list overload returns a Single, and only box-e's one message comes back even though
        // box-f's message is cached as well.
        List<EcuMessagePrivate> offline = messages.getEcuMessages(List.of("box-e")).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, offline.size());
        // The matching serial number shows the cached copy is the message fetched online.
        assertEquals(fetched.get(0).getSerialNumber(), offline.get(0).getSerialNumber());
        assertEquals("box-e", offline.get(0).getSharedDeviceId());
        // The single-device overload also falls back, as a stream whose first emission is the
        // cached list.
        offline = messages.getEcuMessages("box-e").subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(1, offline.size());
        assertEquals("box-e", offline.get(0).getSharedDeviceId());
    }

    @Test
    public void uploadEcuCommandsThroughTheDataRepository() {
        // Command repository over the api and an EcuCommandStore on the shared database.
        EcuCommandRepository commands = new EcuCommandDataRepository(
                new EcuMessageHolder(api, new EcuCommandStore(database), new EcuCommandPrivateDataMapper()));
        EcuCommandPrivate command = new EcuCommandPrivate();
        command.setSharedDeviceId("box-e");
        // The encoded command is sent as given; the server records it under encoded_message.
        command.setEncodedCommand("AQID");
        assertTrue(commands.sendEcuCommands(List.of(command)).subscribeOn(Schedulers.io()).blockingGet());
        assertEquals("AQID", server.uploadedCommands.get(0).get("encoded_message").getAsString());

        // Kept commands go up again with the next batch, until the session's evictAll drops them.
        assertTrue(commands.sendEcuCommands(List.of()).subscribeOn(Schedulers.io()).blockingGet());
        // The empty batch still uploaded the kept command, so the server now holds two command
        // entries.
        assertEquals(2, server.uploadedCommands.size());
        Completable.fromAction(commands::evictAll).subscribeOn(Schedulers.io()).blockingAwait();
        // With nothing kept and an empty batch, sendEcuCommands yields FALSE and uploads nothing
        // new.
        assertEquals(Boolean.FALSE, commands.sendEcuCommands(List.of()).subscribeOn(Schedulers.io()).blockingGet());
        assertEquals(2, server.uploadedCommands.size());
    }

    @Test
    public void missingCachedKeyIsVirtualKeyNotFound() {
        try {
            // A lookup by id and online flag for an id the cache lacks fails with
            // VirtualKeyNotFoundException instead of emitting a value.
            repository.getVirtualKey("vk-none", true).subscribeOn(Schedulers.io()).blockingGet();
            fail();
        } catch (VirtualKeyNotFoundException e) {
            assertEquals("No virtual key found", e.getMessage());
        }
    }
}
