/*
 * Builds a new EcuComponent on each call, wrapping all six settings in a fresh EcuModule.
 */
package com.solraria.kaas.core.repository.di.setup.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule;

/**
 * Default implementation of {@link ComponentFactory}
 * to create {@link EcuComponent}.
 */
public final class DefaultComponentFactory implements ComponentFactory {

    // ComponentFactory

    @Override
    public final EcuComponent create(Context ctx, HttpLogLevel level, int cacheSize, Throwable[] errors, long timeout, CertificatePinner pinner) {
        // Each call yields a separate component with its own cached objects. The build check
        // cannot fail here because a new module is always passed.
        return new DaggerEcuComponent.Builder((byte) 0)
            .ecuModule(new EcuModule(ctx, level, cacheSize, errors, timeout, pinner))
            .build();
    }
}
