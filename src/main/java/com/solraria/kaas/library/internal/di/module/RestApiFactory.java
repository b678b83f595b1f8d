/*
 * Provides the RestApi. get() pulls a RepositoryFactory from the injected provider and asks the
 * module for that factory's RestApi, so the API comes from the same factory as the repositories.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import java.util.Objects;

import javax.inject.Provider;

public final class RestApiFactory implements Provider {

    private final KaasModule module;

    private final Provider<RepositoryFactory> repositoryFactoryProvider;

    private RestApiFactory(KaasModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        this.module = module;
        this.repositoryFactoryProvider = repositoryFactoryProvider;
    }

    public static RestApiFactory create(KaasModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        return new RestApiFactory(module, repositoryFactoryProvider);
    }

    @Override
    public final Object get() {
        // The RepositoryFactory provider is queried on each get(). A null RestApi throws
        // NullPointerException with the message shown.
        return Objects.requireNonNull(module.provideRestApi(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
