/*
 * get() returns the PushController passed to the KaasModule constructor and throws
 * NullPointerException if that was null, so a missing controller shows up at lookup rather than at
 * first use.
 */
package com.solraria.kaas.library.internal.di.module;

import java.util.Objects;

import javax.inject.Provider;

public final class PushControllerFactory implements Provider {

    private final KaasModule module;

    private PushControllerFactory(KaasModule module) {
        this.module = module;
    }

    public static PushControllerFactory create(KaasModule module) {
        return new PushControllerFactory(module);
    }

    @Override
    public final Object get() {
        return Objects.requireNonNull(module.providePushController(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
