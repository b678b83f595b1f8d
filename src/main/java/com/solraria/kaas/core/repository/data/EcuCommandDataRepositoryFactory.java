/*
 * Builds a new EcuCommandDataRepository on every get() call, asking the wrapped provider for an
 * EcuMessageHolder each time. The private constructor means instances come only from the static
 * create method.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.e.EcuMessageHolder;

import javax.inject.Provider;

public final class EcuCommandDataRepositoryFactory implements Provider {

    private final Provider<EcuMessageHolder> provider;

    private EcuCommandDataRepositoryFactory(Provider<EcuMessageHolder> provider) {
        this.provider = provider;
    }

    public static EcuCommandDataRepositoryFactory create(Provider<EcuMessageHolder> provider) {
        return new EcuCommandDataRepositoryFactory(provider);
    }

    @Override
    public final Object get() {
        EcuMessageHolder message = this.provider.get();
        return new EcuCommandDataRepository(message);
    }
}
