/*
 * Adapts KaasModule.provideEcuCommandRepository to a Provider. get() pulls a RepositoryFactory
 * from the injected provider and passes it to the module, which returns that factory's ECU command
 * repository.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import java.util.Objects;

import javax.inject.Provider;

public final class EcuCommandRepositoryFactory implements Provider {

    private final KaasModule module;

    private final Provider<RepositoryFactory> repositoryFactoryProvider;

    private EcuCommandRepositoryFactory(KaasModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        this.module = module;
        this.repositoryFactoryProvider = repositoryFactoryProvider;
    }

    public static EcuCommandRepositoryFactory create(KaasModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        return new EcuCommandRepositoryFactory(module, repositoryFactoryProvider);
    }

    @Override
    public final Object get() {
        // The RepositoryFactory provider is queried again on each get(). A null result from the
        // module becomes a NullPointerException with the message shown, not a returned null.
        return Objects.requireNonNull(module.provideEcuCommandRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
