/*
 * Lets a zip call EcuCommandRepository's private merge through this RxJava BiFunction. Both inputs
 * are cast to List. The index field does not change the outcome, because the switch has only a
 * default branch.
 */
package com.solraria.kaas.core.repository.data.e;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class EcuCommandMergeFunction implements BiFunction {

    public final int index;
    public final EcuCommandRepository target;

    public EcuCommandMergeFunction(EcuCommandRepository command, int i) {
        this.index = i;
        this.target = command;
    }

    @Override
    public final Object apply(Object object, Object object2) {
        switch (this.index) {
            default:
                return EcuCommandRepository.invokeMergeEcuCommands(this.target, (List) object, (List) object2);
        }
    }
}
