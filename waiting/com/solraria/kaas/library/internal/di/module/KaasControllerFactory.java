/*
 * Routes a KaasController through KaasModule. get() takes a KaasController from
 * controllerProvider, passes it to module.provideKaasController and returns the result, throwing
 * NullPointerException if that result is null.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.KaasController;

import java.util.Objects;

import javax.inject.Provider;

public final class KaasControllerFactory implements Provider {

    private final KaasModule module;

    private final Provider<KaasController> controllerProvider;

    private KaasControllerFactory(KaasModule module, Provider<KaasController> controllerProvider) {
        this.module = module;
        this.controllerProvider = controllerProvider;
    }

    public static KaasControllerFactory create(KaasModule module, Provider<KaasController> controllerProvider) {
        return new KaasControllerFactory(module, controllerProvider);
    }

    @Override
    public final Object get() {
        // The controller provider is queried again on each get().
        return Objects.requireNonNull(module.provideKaasController(controllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
