/*
 * Wraps KaasModule.provideCertificatePinner as a javax.inject Provider. Each get() asks the module
 * for the pinner and throws a NullPointerException at once if the module returns null.
 */
package com.solraria.kaas.library.internal.di.module;

import java.util.Objects;

import javax.inject.Provider;

public final class CertificatePinnerFactory implements Provider {

    private final KaasModule module;

    private CertificatePinnerFactory(KaasModule module) {
        this.module = module;
    }

    public static CertificatePinnerFactory create(KaasModule module) {
        return new CertificatePinnerFactory(module);
    }

    @Override
    public final Object get() {
        return Objects.requireNonNull(module.provideCertificatePinner(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
