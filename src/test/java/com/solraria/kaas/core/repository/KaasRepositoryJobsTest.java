/*
 * Calls each REST job of RestApiImpl against the local KaasServer, with no cache involved: key
 * create, update, revoke and list, date encoding, push token update, ECU message fetch, command
 * upload, RTC sync, server time and signature failures. setUp registers one credential pair on the
 * server and builds an api signed with it, while newApi lets a test sign with any other pair.
 * Calls block on the api directly, since no Room database is in play. Client device and RTC sync
 * go through their data repositories, which wrap the same api.
 */
package com.solraria.kaas.core.repository;

import android.app.Application;
import android.util.Base64;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdaterFactory;
import com.solraria.kaas.core.repository.data.source.RtcSyncServiceFactory;
import com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImpl;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.kaas.KaasServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The KaaS REST jobs, through RestApiImpl and the repositories, against the KaaS stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaasRepositoryJobsTest {

    private KaasServer server;
    private RestApi api;

    @Before
    public void setUp() throws Exception {
        server = new KaasServer();
        server.addCredentials("api-key", "secret");
        // Signed with the pair the server knows; tests that need bad credentials build their own
        // api.
        api = newApi("api-key", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh RestApiImpl on each call; the arguments after the mappers (5000L, 0, an empty
     * list, no HTTP logging, null) are passed as they stand.
     */
    private RestApi newApi(String apiKey, String secret) {
        RestApiImpl restApi = new RestApiImpl(new VirtualKeyMapper(), new EcuMessageMapper(),
                new RtcSyncMapper(new EcuMessageMapper(), new EcuCommandEntityMapper()),
                5000L, 0, new ArrayList<>(), HttpLogLevel.NONE, null);
        // Points every request of this api at the local server before any call is made.
        restApi.baseUrl(server.url());
        restApi.setAuthentication(apiKey, secret);
        return restApi;
    }

    /**
     * Creates a key on the server with 3 allowed actions and the actions OPEN,CLOSE, and returns
     * the server's echo of it.
     */
    private VirtualKeyPrivate createKey(String id, String sharedDeviceId, DateTime start, DateTime end) {
        return api.createVirtualKey(new CreateVirtualKeyJsonRequest.Builder(id, sharedDeviceId, start, end,
                3L, "OPEN,CLOSE", true).build()).blockingGet();
    }

    @Test
    public void createUpdateAndRevokeVirtualKey() {
        DateTime start = new DateTime(1_700_000_000_000L);
        VirtualKeyPrivate created = createKey("vk-1", "box-1", start, start.plusDays(1));
        assertEquals("vk-1", created.getId());
        assertEquals(3, created.getClientDeviceNumberOfActionsAllowed());

        // The update sends 9 allowed actions and a seven-day window, and the response carries both
        // back.
        VirtualKeyPrivate updated = api.updateVirtualKey(new UpdateVirtualKeyJsonRequest.Builder("vk-1", 2L, start,
                start.plusDays(7), 9L, "OPEN", false).build()).blockingGet();
        assertEquals(9, updated.getClientDeviceNumberOfActionsAllowed());
        assertEquals(start.plusDays(7).getMillis(), updated.getValidityEndDate().getMillis());

        // After the revoke the server's list is empty, because vk-1 was its only key.
        api.revokeVirtualKey(new RevokeVirtualKeyJsonRequest.Builder("vk-1").build()).blockingGet();
        assertTrue(api.getVirtualKeys().blockingGet().isEmpty());
    }

    @Test
    public void fetchVirtualKeys() {
        createKey("vk-a", "box-a", new DateTime(1_700_000_000_000L), new DateTime(1_700_086_400_000L));
        createKey("vk-b", "box-b", new DateTime(1_700_000_000_000L), new DateTime(1_700_086_400_000L));
        List<VirtualKeyPrivate> keys = api.getVirtualKeys().blockingGet();
        // The server lists keys in creation order, vk-a before vk-b.
        assertEquals(Arrays.asList("vk-a", "vk-b"), Arrays.asList(keys.get(0).getId(), keys.get(1).getId()));
        // The Bluetooth name is the shared device id with the KAAS- prefix.
        assertEquals("KAAS-box-b", keys.get(1).getBluetoothName());
    }

    @Test
    public void datesTravelAsEpochSeconds() {
        // Sub-second precision is dropped on the way out; the server echoes whole seconds.
        VirtualKeyPrivate key = createKey("vk-d", "box-d", new DateTime(1_700_000_000_999L), new DateTime(1_700_000_100_000L));
        // A start of 1_700_000_000_999 ms goes out as 1_700_000_000 s and comes back as
        // 1_700_000_000_000 ms; the 999 ms are lost.
        assertEquals(1_700_000_000_000L, key.getValidityStartDate().getMillis());
    }

    @Test
    public void updateClientDevicePushToken() {
        // The repository reaches the api through ClientDeviceUpdaterFactory; a true result means
        // the server accepted the token.
        ClientDeviceRepository repository = new ClientDeviceDataRepository(new ClientDeviceUpdaterFactory(api));
        assertTrue(repository.updateClientDevice(new UpdateClientDeviceJsonRequest.Builder("push-42").build()).blockingGet());
        // The server keeps the last token it received in pushToken.
        assertEquals("push-42", server.pushToken);
    }

    @Test
    public void fetchEcuMessagesOfSharedDevice() {
        createKey("vk-e", "box-e", new DateTime(1_700_000_000_000L), new DateTime(1_700_086_400_000L));
        // One key on box-e gives exactly one message, whose payload decodes to the key id.
        List<EcuMessagePrivate> messages = api.getEcuMessages("box-e").blockingGet();
        assertEquals(1, messages.size());
        assertEquals("vk-e", new String(Base64.decode(messages.get(0).getEncodedMessage(), Base64.DEFAULT)));
        // The list overload for the same device returns the same message, matched by serial
        // number.
        assertEquals(messages.get(0).getSerialNumber(), api.getEcuMessages(Collections.singletonList("box-e")).blockingGet().get(0).getSerialNumber());
    }

    @Test
    public void uploadEcuCommands() {
        EcuCommandPrivate command = new EcuCommandPrivate();
        command.setEncodedCommand("AQID");
        command.setSharedDeviceId("box-u");
        // One command wrapped in a request; the server records each uploaded command as a JSON
        // object.
        assertTrue(api.sendEcuCommands(new EcuCommandJsonRequest.Builder(Collections.singletonList(command)).build()).blockingGet());
        assertEquals("AQID", server.uploadedCommands.get(0).get("encoded_message").getAsString());
        // The shared device id travels with each command as shared_device_id.
        assertEquals("box-u", server.uploadedCommands.get(0).get("shared_device_id").getAsString());
    }

    @Test
    public void rtcSyncRequest() {
        RtcSyncRepository repository = new RtcSyncDataRepository(new RtcSyncServiceFactory(api));
        // The seed bytes go into the request as Base64 with no line wrapping.
        byte[] seed = {7, 8, 9};
        RtcSyncPrivate sync = repository.getRtcSync(new RtcSyncJsonRequest.Builder(
                Base64.encodeToString(seed, Base64.NO_WRAP), "box-r").build()).blockingGet();
        // The reply is checked below as the 3 seed bytes followed by a big-endian long,
        // ByteBuffer's default order, read from offset 3 through offset 10.
        byte[] message = Base64.decode(sync.getEcuMessagePrivate().getEncodedMessage(), Base64.DEFAULT);
        assertArrayEquals(seed, Arrays.copyOf(message, 3));
        long seconds = ByteBuffer.wrap(message, 3, 8).getLong();
        // Being within 60 s of the local clock shows the long is the server's current time in
        // epoch seconds.
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000L) < 60);
        assertEquals("box-r", sync.getEcuMessagePrivate().getSharedDeviceId());
    }

    @Test
    public void serverTime() {
        // Server time comes back in milliseconds and is compared with a 60,000 ms tolerance.
        long millis = api.getServerTime().blockingGet();
        assertTrue(Math.abs(millis - System.currentTimeMillis()) < 60_000L);
    }

    @Test
    public void wrongSignatureIsMappedToApiUnauthorizedException() {
        try {
            // Right key with the wrong secret: the signature check fails and the 401 is mapped to
            // ApiUnauthorizedException.
            newApi("api-key", "other-secret").getServerTime().blockingGet();
            fail();
        } catch (ApiUnauthorizedException e) {
            assertEquals(401, e.getCode());
        }
        try {
            // An empty key and secret are refused, and the server's message, invalid signature, is
            // carried into the exception.
            newApi("", "").getVirtualKeys().blockingGet();
            fail();
        } catch (ApiUnauthorizedException e) {
            assertEquals("invalid signature", e.getMessage());
        }
    }
}
