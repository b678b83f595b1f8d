/*
 * Supplies ClientDeviceDataRepository instances for dependency injection. Each get() call pulls a
 * ClientDeviceUpdaterFactory from the wrapped provider at that moment and builds a new repository
 * around it, so this factory caches nothing.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdaterFactory;

import javax.inject.Provider;

public final class ClientDeviceDataRepositoryFactory implements Provider {
    private final Provider<ClientDeviceUpdaterFactory> provider;

    private ClientDeviceDataRepositoryFactory(Provider<ClientDeviceUpdaterFactory> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        return new ClientDeviceDataRepository(provider.get());
    }

    public static ClientDeviceDataRepositoryFactory create(Provider<ClientDeviceUpdaterFactory> provider) {
        return new ClientDeviceDataRepositoryFactory(provider);
    }

}
