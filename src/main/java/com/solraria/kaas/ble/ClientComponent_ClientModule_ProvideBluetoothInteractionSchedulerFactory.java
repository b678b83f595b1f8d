/*
 * Builds the Bluetooth interaction scheduler from an executor service obtained through another
 * provider. The factory is built with that provider, directly or through create. get resolves the
 * executor first and then passes it to a static module method, and a null scheduler is rejected.
 */
package com.solraria.kaas.ble;

import io.reactivex.Scheduler;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class ClientComponent_ClientModule_ProvideBluetoothInteractionSchedulerFactory implements Provider {

    /**
     * Read on every get call; neither the executor nor the scheduler is cached in this factory.
     */
    private final Provider<ExecutorService> serviceProvider;

    public ClientComponent_ClientModule_ProvideBluetoothInteractionSchedulerFactory(Provider<ExecutorService> provider) {
        this.serviceProvider = provider;
    }

    public static ClientComponent_ClientModule_ProvideBluetoothInteractionSchedulerFactory create(Provider<ExecutorService> provider) {
        return new ClientComponent_ClientModule_ProvideBluetoothInteractionSchedulerFactory(provider);
    }

    public static Scheduler provideBluetoothInteractionScheduler(ExecutorService executorService) {
        Scheduler scheduler = ClientComponent.ClientModule.provideBluetoothInteractionScheduler(executorService);
        Objects.requireNonNull(scheduler, "Cannot return null from a non-@Nullable @Provides method");
        return scheduler;
    }

    @Override // Provider
    public Scheduler get() {
        // The executor is fetched before the scheduler is built, so an exception from that
        // provider passes up unchanged.
        return provideBluetoothInteractionScheduler(this.serviceProvider.get());
    }
}
