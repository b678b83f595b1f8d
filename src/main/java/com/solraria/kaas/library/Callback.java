package com.solraria.kaas.library;

/**
 * Receives the outcome of {@link Callable#async(Callback)}: each value of the call, or its error.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error);
}
