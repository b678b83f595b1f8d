/*
 * A stateless injection factory for the connection-queue executor service. create hands back one
 * lazily built shared instance, and get delegates to the static ClientModule method, which must
 * not return null.
 */
package com.solraria.kaas.ble;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class ClientComponent_ClientModule_ProvideConnectionQueueExecutorServiceFactory implements Provider {

    /**
     * Class-initialization holder: the shared factory exists only once create is first called.
     */
    public static final class InstanceHolder {
        private static final ClientComponent_ClientModule_ProvideConnectionQueueExecutorServiceFactory INSTANCE = new ClientComponent_ClientModule_ProvideConnectionQueueExecutorServiceFactory();
        private InstanceHolder() {
        }
    }

    public static ClientComponent_ClientModule_ProvideConnectionQueueExecutorServiceFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ExecutorService provideConnectionQueueExecutorService() {
        ExecutorService executorService = ClientComponent.ClientModule.provideConnectionQueueExecutorService();
        // Fails fast with NullPointerException if the module returns null.
        Objects.requireNonNull(executorService, "Cannot return null from a non-@Nullable @Provides method");
        return executorService;
    }

    @Override // Provider
    public ExecutorService get() {
        // Each call reaches the module again, since nothing is cached here.
        return provideConnectionQueueExecutorService();
    }
}
