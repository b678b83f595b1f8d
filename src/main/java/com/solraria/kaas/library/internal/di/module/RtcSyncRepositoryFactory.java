/*
 * Adapts KaasModule.provideRtcSyncRepository to a Provider. get() pulls a RepositoryFactory from
 * the injected provider and passes it to the module, which returns that factory's RTC sync
 * repository.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import java.util.Objects;

import javax.inject.Provider;

public final class RtcSyncRepositoryFactory implements Provider {

    private final KaasModule module;

    private final Provider<RepositoryFactory> repositoryFactoryProvider;

    private RtcSyncRepositoryFactory(KaasModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        this.module = module;
        this.repositoryFactoryProvider = repositoryFactoryProvider;
    }

    public static RtcSyncRepositoryFactory create(KaasModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        return new RtcSyncRepositoryFactory(module, repositoryFactoryProvider);
    }

    @Override
    public final Object get() {
        // The RepositoryFactory provider is queried again on every get(). A null result from the
        // module becomes a NullPointerException with the message shown.
        return Objects.requireNonNull(module.provideRtcSyncRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
