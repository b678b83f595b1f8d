/*
 * Acts as the error-fallback adapter for EcuMessageDataRepository pipelines. Kind 0 passes the
 * throwable to singleFallbackForNetworkError, and any other kind passes it to
 * fallbackForNetworkError. Input that is not a Throwable fails with ClassCastException.
 */
package com.solraria.kaas.core.repository.data;

import io.reactivex.functions.Function;

public final class EcuMessageErrorFunction implements Function {
    public final int kind;
    public final EcuMessageDataRepository repository;

    public EcuMessageErrorFunction(EcuMessageDataRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public final Object apply(Object p1) {
        switch (kind) {
            case 0:
                return EcuMessageDataRepository.singleFallbackForNetworkError(repository, (Throwable) p1);
            default:
                return EcuMessageDataRepository.fallbackForNetworkError(repository, (Throwable) p1);
        }
    }

}
