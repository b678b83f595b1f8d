/*
 * Provides the SecurityFactory.Config. Each get() has the module build a new config from the
 * application with a 5-second TLS handshake timeout, then null-checks it.
 */
package com.solraria.kaas.library.internal.di.module;

import java.util.Objects;

import javax.inject.Provider;

public final class SecurityFactoryConfigFactory implements Provider {

    private final KaasModule module;

    private SecurityFactoryConfigFactory(KaasModule module) {
        this.module = module;
    }

    public static SecurityFactoryConfigFactory create(KaasModule module) {
        return new SecurityFactoryConfigFactory(module);
    }

    @Override
    public final Object get() {
        return Objects.requireNonNull(module.provideSecurityFactoryConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
