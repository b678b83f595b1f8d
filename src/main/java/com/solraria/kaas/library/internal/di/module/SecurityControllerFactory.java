/*
 * Provides the SecurityController. get() resolves a SecurityFactory.Config from configProvider,
 * and the module passes it to SecurityFactory.INSTANCE.getSecurityController.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.security.SecurityFactory;

import java.util.Objects;

import javax.inject.Provider;

public final class SecurityControllerFactory implements Provider {

    private final KaasModule module;

    private final Provider<SecurityFactory.Config> configProvider;

    private SecurityControllerFactory(KaasModule module, Provider<SecurityFactory.Config> configProvider) {
        this.module = module;
        this.configProvider = configProvider;
    }

    public static SecurityControllerFactory create(KaasModule module, Provider<SecurityFactory.Config> configProvider) {
        return new SecurityControllerFactory(module, configProvider);
    }

    @Override
    public final Object get() {
        // The config provider is queried on each get(), and a null controller throws
        // NullPointerException with the message shown.
        return Objects.requireNonNull(module.provideSecurityController(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
