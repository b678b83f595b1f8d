/*
 * Supplies the RtcSyncRepository binding. get() fetches an RtcSyncDataRepository from its
 * provider, and the module returns that same object as the interface. Nothing is stored between
 * calls, so each get() reaches the provider again.
 */
package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;

import javax.inject.Provider;

public final class RtcSyncRepositoryFactory implements Provider {
    private final RepositoryModule module;

    private final Provider<RtcSyncDataRepository> instanceProvider;

    private RtcSyncRepositoryFactory(RepositoryModule module,
            Provider<RtcSyncDataRepository> instanceProvider) {
        this.module = module;
        this.instanceProvider = instanceProvider;
    }


    @Override
    public final Object get() {
        RtcSyncRepository provided = module.rtcSyncRepository(instanceProvider.get());
        // A null from the provider passes straight through the module and is rejected here with a
        // NullPointerException.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }

        return provided;
    }


    public static RtcSyncRepositoryFactory create(RepositoryModule module,
            Provider<RtcSyncDataRepository> instanceProvider) {
        return new RtcSyncRepositoryFactory(module, instanceProvider);
    }
}
