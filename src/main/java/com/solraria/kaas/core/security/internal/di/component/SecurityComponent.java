package com.solraria.kaas.core.security.internal.di.component;

import com.solraria.kaas.core.security.c.SecurityControllerImpl;

import javax.inject.Singleton;

/**
 * DaggerSecurityComponent implements this and fills a SecurityControllerImpl's fields through inject.
 */
@Singleton
public interface SecurityComponent {
    /**
     * Injects dependencies into the given {@link SecurityControllerImpl} instance.
     *
     * @param ecuCmdPrivate the {@link SecurityControllerImpl} instance
     */
    void inject(SecurityControllerImpl target);
}
