/*
 * Hands out VirtualKeyMapper instances as a Provider. create() returns a single factory held by
 * the nested Holder class, which is initialised on first access, and get() constructs a new mapper
 * on each call.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import javax.inject.Provider;

public final class VirtualKeyMapperFactory implements Provider {

    public static final class Holder {
        private static final VirtualKeyMapperFactory INSTANCE =
                new VirtualKeyMapperFactory();

        private Holder() {
        }

        public static VirtualKeyMapperFactory getInstance() {
            return INSTANCE;
        }
    }

    public static VirtualKeyMapperFactory create() {
        return Holder.getInstance();
    }

    @Override
    public VirtualKeyMapper get() {
        return new VirtualKeyMapper();
    }
}
