package com.solraria.kaas.core.security.internal.di.component;

import com.solraria.kaas.core.security.engine.SecurityEngine;

import javax.inject.Singleton;

/**
 * EcuCommandComponent implements this and fills a SecurityEngine's fields through inject.
 */
@Singleton
public interface SecurityComponent {
    /**
     * Injects dependencies into the given {@link SecurityEngine} instance.
     *
     * @param ecuCmdPrivate the {@link SecurityEngine} instance
     */
    void inject(SecurityEngine ecuCmdPrivate);
}
