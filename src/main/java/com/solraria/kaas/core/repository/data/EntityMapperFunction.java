/*
 * Adapts VirtualKeyEntityDataMapper to an RxJava Function so that repository pipelines can convert
 * store results in a map step. The kind fixed at construction decides between single-entity and
 * list transformation.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper;

import io.reactivex.functions.Function;

import java.util.List;

public final class EntityMapperFunction implements Function {
    public final int kind;
    public final VirtualKeyEntityDataMapper mapper;

    public EntityMapperFunction(VirtualKeyEntityDataMapper mapper, int kind) {
        this.kind = kind;
        // The switch has only a default branch, so every kind stores the same mapper; kind matters
        // only in apply.
        switch (kind) {
            default:
                this.mapper = mapper;
                return;
        }
    }

    @Override
    public final Object apply(Object p1) {
        // Kinds 2, 3 and 5 expect one VirtualKeyPrivate; 0, 1, 4, 6 and any other value expect a
        // List. Input of the wrong shape throws ClassCastException.
        switch (kind) {
            case 0:
                return mapper.transformVirtualKeys((List) p1);
            case 1:
                return mapper.transformVirtualKeys((List) p1);
            case 2:
                return mapper.transformVirtualKey((VirtualKeyPrivate) p1);
            case 3:
                return mapper.transformVirtualKey((VirtualKeyPrivate) p1);
            case 4:
                return mapper.transformVirtualKeys((List) p1);
            case 5:
                return mapper.transformVirtualKey((VirtualKeyPrivate) p1);
            case 6:
                return mapper.transformVirtualKeys((List) p1);
            // Kind 7, which refreshVirtualKeys passes, has no case of its own and lands here, so
            // it is treated as a list.
            default:
                return mapper.transformVirtualKeys((List) p1);
        }
    }

}
