/*
 * Applies handleUserNotAuthenticated to each error in the retryWhen handler. A not-authenticated
 * error with a controller is re-emitted to prompt the user; anything else ends retrying with that
 * error.
 */
package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.library.external.UserAuthenticationController;

import io.reactivex.functions.Function;

/**
 * Adapter for the error filter in the retry handler of AuthRetryFunction.
 */
public final class UserAuthErrorFunction implements Function {
    public final int selector;
    public final UserAuthenticationController userAuthentication;

    public UserAuthErrorFunction(UserAuthenticationController userAuthentication, int selector) {
        this.selector = selector;
        this.userAuthentication = userAuthentication;
    }

    @Override
    public final Object apply(Object obj) {
        return AuthRetryFunction.invokeHandleUserNotAuthenticated(userAuthentication, (Throwable) obj);
    }
}
