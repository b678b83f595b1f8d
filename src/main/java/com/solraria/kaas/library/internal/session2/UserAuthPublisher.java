package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.library.external.UserAuthenticationController;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

/**
 * Fallback publisher for the 2-minute timeout of AuthRetryFunction.
 * Subscribing only requests cancellation of the user
 * authentication.
 */
public final class UserAuthPublisher implements Publisher {
    public final int selector;
    public final UserAuthenticationController userAuthentication;

    public UserAuthPublisher(UserAuthenticationController userAuthentication, int selector) {
        this.selector = selector;
        this.userAuthentication = userAuthentication;
    }

    @Override
    public final void subscribe(Subscriber subscriber) {
        AuthRetryFunction.invokeCancelAuthentication(this.userAuthentication, subscriber);
    }
}
