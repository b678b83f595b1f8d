package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datasource.ClientDeviceDataStoreFactory;

import javax.inject.Provider;

/**
 * No caching: each get() constructs a new ClientDeviceDataRepository from provider.get() at that
 * time, and instances come only from create().
 */
public final class ClientDeviceDataRepositoryFactory implements Provider {
    private final Provider<ClientDeviceDataStoreFactory> provider;

    private ClientDeviceDataRepositoryFactory(Provider<ClientDeviceDataStoreFactory> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        return new ClientDeviceDataRepository(provider.get());
    }

    public static ClientDeviceDataRepositoryFactory create(Provider<ClientDeviceDataStoreFactory> provider) {
        return new ClientDeviceDataRepositoryFactory(provider);
    }

}
