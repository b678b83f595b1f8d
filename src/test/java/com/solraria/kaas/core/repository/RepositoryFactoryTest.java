/*
 * Starts the process-wide RepositoryFactory, redirects its RestApi to a local KaasServer, creates
 * a key through the virtual key repository, and reads the result back from the cache and from the
 * ECU message repository, showing both repositories reach the same api and database.
 */
package com.solraria.kaas.core.repository;

import android.app.Application;
import android.util.Base64;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import io.reactivex.schedulers.Schedulers;
import stubs.kaas.KaasServer;

import static org.junit.Assert.assertEquals;

/** RepositoryFactory as the SDK starts it: one init, then every repository shares its RestApi and Room cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepositoryFactoryTest {

    private KaasServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initWiresTheRepositoriesToOneRestApiAndCache() throws Exception {
        // No credentials are registered on this server, and none are set on the factory's api.
        server = new KaasServer();
        // init runs before any repository getter is used.
        RepositoryFactory factory = RepositoryFactory.INSTANCE;
        factory.init(RuntimeEnvironment.getApplication());
        // The base URL is replaced after init, so every request below goes to the local server.
        factory.getRestApi().baseUrl(server.url());

        DateTime start = new DateTime(1_700_000_000_000L);
        VirtualKeyPrivate key = factory.getVirtualKeyRepository().createVirtualKey(new CreateVirtualKeyJsonRequest.Builder(
                "vk-f", "box-f", start, start.plusDays(1), 1L, "OPEN", true).build()).subscribeOn(Schedulers.io()).blockingGet();
        // createVirtualKey also cached the key, because the local read finds it.
        assertEquals("vk-f", factory.getVirtualKeyRepository().getLocalVirtualKeys().subscribeOn(Schedulers.io())
                .blockingFirst().get(0).getId());

        // Messages are fetched for the shared device id that the created key reports.
        List<EcuMessagePrivate> messages = factory.getEcuMessageRepository().getEcuMessages(key.getSharedDeviceId())
                .subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals("vk-f", new String(Base64.decode(messages.get(0).getEncodedMessage(), Base64.DEFAULT)));
    }
}
