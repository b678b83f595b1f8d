/*
 * Provides EcuCommandRecordMapper objects through Provider. create() always returns the same
 * factory, which is created lazily when the nested Holder class is first initialised, and get()
 * returns a fresh mapper each time.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import javax.inject.Provider;

public final class EcuCommandRecordMapperFactory implements Provider {

    public static final class Holder {
        private static final EcuCommandRecordMapperFactory INSTANCE =
                new EcuCommandRecordMapperFactory();

        private Holder() {
        }

        public static EcuCommandRecordMapperFactory getInstance() {
            return INSTANCE;
        }
    }

    public static EcuCommandRecordMapperFactory create() {
        return Holder.getInstance();
    }

    @Override
    public EcuCommandRecordMapper get() {
        return new EcuCommandRecordMapper();
    }
}
