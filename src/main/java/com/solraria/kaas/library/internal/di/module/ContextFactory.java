/*
 * Exposes the Application held by KaasModule as a Context through a Provider. get() returns it
 * unchanged, or throws NullPointerException if the module was built with a null application.
 */
package com.solraria.kaas.library.internal.di.module;

import java.util.Objects;

import javax.inject.Provider;

public final class ContextFactory implements Provider {

    private final KaasModule module;

    private ContextFactory(KaasModule module) {
        this.module = module;
    }

    public static ContextFactory create(KaasModule module) {
        return new ContextFactory(module);
    }

    @Override
    public final Object get() {
        return Objects.requireNonNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
