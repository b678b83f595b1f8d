/*
 * A dependency-injection factory that hands out the executor service made by a static ClientModule
 * method. create returns one shared factory, and get asks the static method each time. A null
 * result is turned into an immediate failure.
 */
package com.solraria.kaas.ble;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class ClientComponent_ClientModule_ProvideBluetoothInteractionExecutorServiceFactory implements Provider {

    /**
     * The holder class is only initialized on first access, so the shared factory is built lazily
     * and thread-safely by JVM class loading.
     */
    public static final class InstanceHolder {
        private static final ClientComponent_ClientModule_ProvideBluetoothInteractionExecutorServiceFactory INSTANCE = new ClientComponent_ClientModule_ProvideBluetoothInteractionExecutorServiceFactory();
        private InstanceHolder() {
        }
    }

    public static ClientComponent_ClientModule_ProvideBluetoothInteractionExecutorServiceFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ExecutorService provideBluetoothInteractionExecutorService() {
        ExecutorService executorService = ClientComponent.ClientModule.provideBluetoothInteractionExecutorService();
        // A null from the module throws NullPointerException here, so the fault shows at this
        // point rather than where the executor is later used.
        Objects.requireNonNull(executorService, "Cannot return null from a non-@Nullable @Provides method");
        return executorService;
    }

    @Override // Provider
    public ExecutorService get() {
        // The factory keeps no state, so each call asks the module again; whether that yields a
        // new executor is up to the module.
        return provideBluetoothInteractionExecutorService();
    }
}
