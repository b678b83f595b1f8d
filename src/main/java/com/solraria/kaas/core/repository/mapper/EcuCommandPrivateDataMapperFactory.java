/*
 * Supplies mappers for injection: get builds a new mapper on every call, while create always
 * returns one shared factory, held in a nested class and made when that class is first loaded.
 */
package com.solraria.kaas.core.repository.mapper;

import javax.inject.Provider;

public final class EcuCommandPrivateDataMapperFactory implements Provider<EcuCommandPrivateDataMapper> {
    @Override
    public EcuCommandPrivateDataMapper get() {
        return new EcuCommandPrivateDataMapper();
    }

    public static EcuCommandPrivateDataMapperFactory create() {
        return InstanceHolder.get();
    }

    public static final class InstanceHolder {
        private static final EcuCommandPrivateDataMapperFactory INSTANCE= new EcuCommandPrivateDataMapperFactory();
        private InstanceHolder() {}
        public static EcuCommandPrivateDataMapperFactory get() {return INSTANCE;}
    }
}
