/*
 * Provides the KaasBleClient through KaasModule. Each get() runs KaasBleClient.create(application)
 * inside the module, and nothing here keeps the result, then null-checks it.
 */
package com.solraria.kaas.library.internal.di.module;

import java.util.Objects;

import javax.inject.Provider;

public final class KaasBleClientFactory implements Provider {

    private final KaasModule module;

    private KaasBleClientFactory(KaasModule module) {
        this.module = module;
    }

    public static KaasBleClientFactory create(KaasModule module) {
        return new KaasBleClientFactory(module);
    }

    @Override
    public final Object get() {
        return Objects.requireNonNull(module.provideKaasBleClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
