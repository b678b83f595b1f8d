/*
 * Maps a list of ECU message entities through EcuMessageEntityDataMapper.transformEcuMessages
 * inside an RxJava map step. Every kind takes the same branch, and input that is not a List throws
 * ClassCastException.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;

import io.reactivex.functions.Function;

import java.util.List;

public final class SharedDeviceIdFunction implements Function {
    public final int kind;
    public final EcuMessageEntityDataMapper mapper;

    public SharedDeviceIdFunction(EcuMessageEntityDataMapper mapper, int kind) {
        this.kind = kind;
        this.mapper = mapper;
    }

    @Override
    public final Object apply(Object p1) {
        switch (kind) {
            default:
                List list = (List) p1;
                return mapper.transformEcuMessages(list);
        }
    }

}
