package com.solraria.kaas.library.internal.session2;

import io.reactivex.functions.Function;

/**
 * Adapter turning the user's Boolean answer into a retry signal or the saved error, for
 * AuthRetryFunction.
 */
public final class UserAuthResultFunction implements Function {
    public final int selector;
    public final Throwable throwable;

    public UserAuthResultFunction(Throwable throwable, int selector) {
        this.selector = selector;
        this.throwable = throwable;
    }

    @Override
    public final Object apply(Object obj) {
        return AuthRetryFunction.invokeToErrorPublisher(throwable, (Boolean) obj);
    }
}
