/*
 * Supplies EcuCommandMapper instances through the Provider interface. create() returns one shared
 * factory held in a nested class that is initialised on first access, while get() builds a new
 * mapper on every call.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import javax.inject.Provider;

public final class EcuCommandMapperFactory implements Provider {

    public static final class Holder {
        private static final EcuCommandMapperFactory INSTANCE =
                new EcuCommandMapperFactory();

        private Holder() {
        }

        public static EcuCommandMapperFactory getInstance() {
            return INSTANCE;
        }
    }

    public static EcuCommandMapperFactory create() {
        return Holder.getInstance();
    }

    @Override
    public EcuCommandMapper get() {
        return new EcuCommandMapper();
    }
}
