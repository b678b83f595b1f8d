/*
 * Supplies EcuMessageMapper instances for injection: one shared provider is held by the nested
 * holder class, and each get() call builds a new mapper.
 */
package com.solraria.kaas.core.repository.net.mapper;

import javax.inject.Provider;

/**
 * Provider. Allows to inject ECU message mapper.
 *
 */
public final class EcuMessageMapperProvider implements Provider {
    public static EcuMessageMapperProvider getInstance() {
        return HOLDER.getInstance();
    }

    @Override
    public EcuMessageMapper get() {
        return new EcuMessageMapper();
    }

    /**
     * The JVM initialises this nested class only on first access to INSTANCE, which gives lazy,
     * thread-safe creation of the single provider.
     */
    public static final class HOLDER {
        private static final EcuMessageMapperProvider
                INSTANCE = new EcuMessageMapperProvider();

        private HOLDER() {
        }

        public static EcuMessageMapperProvider getInstance() {
            return INSTANCE;
        }
    }
}
