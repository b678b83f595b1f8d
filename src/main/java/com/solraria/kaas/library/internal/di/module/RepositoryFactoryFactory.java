/*
 * Supplies the RepositoryFactory. get() resolves a Config from configProvider, then the module
 * runs init with it on RepositoryFactory.INSTANCE and returns that shared instance.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import java.util.Objects;

import javax.inject.Provider;

public final class RepositoryFactoryFactory implements Provider {

    private final KaasModule module;

    private final Provider<RepositoryFactory.Config> configProvider;

    private RepositoryFactoryFactory(KaasModule module, Provider<RepositoryFactory.Config> configProvider) {
        this.module = module;
        this.configProvider = configProvider;
    }

    public static RepositoryFactoryFactory create(KaasModule module, Provider<RepositoryFactory.Config> configProvider) {
        return new RepositoryFactoryFactory(module, configProvider);
    }

    @Override
    public final Object get() {
        // Because the instance is shared, each get() re-initialises the same object with whatever
        // config the provider yields.
        return Objects.requireNonNull(module.provideRepositoryFactory(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
