/*
 * Builds VirtualKeyDataRepository instances for dependency injection from three providers. create
 * wraps the providers, and each get call pulls one value from every provider and passes them to
 * the repository constructor.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper;

import com.solraria.kaas.core.repository.data.source.VirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyPrivateDataMapper;

import javax.inject.Provider;

/**
 * Provides {@link VirtualKeyDataRepository} instances built from the injected dependencies.
 */
public final class VirtualKeyDataRepositoryFactory implements Provider<VirtualKeyDataRepository> {
    /**
     * The three fields are passed to the repository constructor in declaration order: repository
     * factory, entity mapper, private mapper.
     */
    private final Provider<VirtualKeyRepositoryFactory> versionProvider;
    private final Provider<com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper> ecuCommandProvider;
    private final Provider<VirtualKeyPrivateDataMapper> ecuMessageProvider;

    private VirtualKeyDataRepositoryFactory(
        Provider<VirtualKeyRepositoryFactory> provider1,
        Provider<com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper> provider2,
        Provider<VirtualKeyPrivateDataMapper> provider3) {
        this.versionProvider = provider1;
        this.ecuCommandProvider = provider2;
        this.ecuMessageProvider = provider3;
    }

    /**
     * The constructor is private, so this is the only way to obtain the factory.
     */
    public static VirtualKeyDataRepositoryFactory create(
        Provider<VirtualKeyRepositoryFactory> provider1,
        Provider<com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper> provider2,
        Provider<VirtualKeyPrivateDataMapper> provider3) {
        return new VirtualKeyDataRepositoryFactory(provider1, provider2, provider3);
    }

    @Override
    public VirtualKeyDataRepository get() {
        // No instance is cached: every get builds a new repository and calls get on each provider
        // again.
        return new VirtualKeyDataRepository(versionProvider.get(), ecuCommandProvider.get(), ecuMessageProvider.get());
    }
}
