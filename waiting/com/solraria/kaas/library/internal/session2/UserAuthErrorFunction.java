package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.library.external.UserAuthenticationController;

import io.reactivex.functions.Function;

/**
 * Adapter for the error filter in the retry handler. Selector 0 uses AuthRetryFunction; any other
 * value uses the alternative variant.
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
        switch (selector) {
            case 0:
                return AuthRetryFunction.invokeHandleUserNotAuthenticated(userAuthentication, (Throwable) obj);
            default:
                return AlternativeAuthRetryFunction.invokeHandleUserNotAuthenticated(userAuthentication, (Throwable) obj);
        }
    }
}
