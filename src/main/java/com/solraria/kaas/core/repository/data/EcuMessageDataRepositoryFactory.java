/*
 * Builds a new EcuMessageDataRepository on each get() call from an EcuCommandHolder and an
 * EcuMessageEntityDataMapper, each fetched from its own provider at that moment. The constructor
 * is private, so the static create method is the only way to obtain this factory.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.e.EcuCommandHolder;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;

import javax.inject.Provider;

public final class EcuMessageDataRepositoryFactory implements Provider {
    /**
     * Despite its name, this holds the EcuCommandHolder provider, whose value becomes the
     * repository's first constructor argument.
     */
    private final Provider<EcuCommandHolder> bluetoothNameProvider;
    private final Provider<EcuMessageEntityDataMapper> mapperProvider;

    private EcuMessageDataRepositoryFactory(Provider<EcuCommandHolder> provider,
            Provider<EcuMessageEntityDataMapper> provider2) {
        this.bluetoothNameProvider = provider;
        this.mapperProvider = provider2;
    }

    public static EcuMessageDataRepositoryFactory create(Provider<EcuCommandHolder> provider,
            Provider<EcuMessageEntityDataMapper> provider2) {
        return new EcuMessageDataRepositoryFactory(provider, provider2);
    }

    @Override
    public final Object get() {
        return new EcuMessageDataRepository(bluetoothNameProvider.get(), mapperProvider.get());
    }

}
