/*
 * Supplies VirtualKeyMapper instances for injection: one shared provider is held by the nested
 * holder class, and each get() call builds a new mapper.
 */
package com.solraria.kaas.core.repository.net.mapper;

import javax.inject.Provider;

/**
 * Provider. Allows to inject virtual key mapper.
 *
 */
public final class VirtualKeyMapperProvider implements Provider {
    public static VirtualKeyMapperProvider getInstance() {
        return HOLDER.getInstance();
    }

    @Override
    public VirtualKeyMapper get() {
        return new VirtualKeyMapper();
    }

    /**
     * Initialised by the JVM only on first access to INSTANCE, which makes creating the single
     * provider lazy and thread-safe.
     */
    public static final class HOLDER {
        private static final VirtualKeyMapperProvider
                INSTANCE = new VirtualKeyMapperProvider();

        private HOLDER() {
        }

        public static VirtualKeyMapperProvider getInstance() {
            return INSTANCE;
        }
    }
}
