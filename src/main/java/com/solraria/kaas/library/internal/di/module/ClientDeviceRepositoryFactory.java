/*
 * Adapts KaasModule.provideClientDeviceRepository to a Provider. get() first pulls a
 * RepositoryFactory from the injected provider, then hands it to the module, which returns that
 * factory's client device repository.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import java.util.Objects;

import javax.inject.Provider;

public final class ClientDeviceRepositoryFactory implements Provider {

    private final KaasModule module;

    private final Provider<RepositoryFactory> repositoryFactoryProvider;

    private ClientDeviceRepositoryFactory(KaasModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        this.module = module;
        this.repositoryFactoryProvider = repositoryFactoryProvider;
    }

    public static ClientDeviceRepositoryFactory create(KaasModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        return new ClientDeviceRepositoryFactory(module, repositoryFactoryProvider);
    }

    @Override
    public final Object get() {
        // The RepositoryFactory provider is queried on every get(). A null from the module throws
        // NullPointerException with the message shown, so null never reaches the caller.
        return Objects.requireNonNull(module.provideClientDeviceRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
