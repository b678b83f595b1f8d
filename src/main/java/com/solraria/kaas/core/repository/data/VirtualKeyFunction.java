/*
 * Routes one RxJava Function to a VirtualKeyDataRepository helper chosen by kind. Kind 0 caches an
 * entity list locally, kind 1 handles a Single error, and kind 2 or any other value handles a
 * Flowable error. The input is cast to List or Throwable to match, so input of the wrong shape
 * throws ClassCastException.
 */
package com.solraria.kaas.core.repository.data;

import io.reactivex.functions.Function;

import java.util.List;

public final class VirtualKeyFunction implements Function {
    public final int kind;
    public final VirtualKeyDataRepository repository;

    public VirtualKeyFunction(VirtualKeyDataRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public final Object apply(Object p1) {
        switch (kind) {
            case 0:
                return VirtualKeyDataRepository.updateVirtualKeysStepUnchecked(repository, (List) p1);
            case 1:
                return VirtualKeyDataRepository.handleSingleErrorUnchecked(repository, (Throwable) p1);
            default:
                return VirtualKeyDataRepository.handleFlowableErrorUnchecked(repository, (Throwable) p1);
        }
    }
}
