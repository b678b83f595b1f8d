/*
 * Produces the RepositoryFactory.Config. get() takes a CertificatePinner from pinnerProvider and
 * passes it to the module, which builds a new config with a 15-second call timeout, that pinner,
 * and BODY logging when the app is debuggable.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;

import java.util.Objects;

import javax.inject.Provider;

public final class RepositoryFactoryConfigFactory implements Provider {

    private final KaasModule module;

    private final Provider<CertificatePinner> pinnerProvider;

    private RepositoryFactoryConfigFactory(KaasModule module, Provider<CertificatePinner> pinnerProvider) {
        this.module = module;
        this.pinnerProvider = pinnerProvider;
    }

    public static RepositoryFactoryConfigFactory create(KaasModule module, Provider<CertificatePinner> pinnerProvider) {
        return new RepositoryFactoryConfigFactory(module, pinnerProvider);
    }

    @Override
    public final Object get() {
        // The pinner provider is queried on every get(), and a null config throws
        // NullPointerException.
        return Objects.requireNonNull(module.provideRepositoryFactoryConfig(pinnerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
