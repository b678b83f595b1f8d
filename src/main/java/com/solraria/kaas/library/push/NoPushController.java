package com.solraria.kaas.library.push;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleJust;

/**
 * Push notifications are disabled here. Returns empty token.
 */
public class NoPushController implements PushController {

    private static final String PUSH_TOKEN = "";

    /**
     * If Push module is missing no token is necessary, return empty String
     */
    @Override
    public Single<String> getPushToken() {
        // Emits the empty token at once instead of an error, so callers always receive a value.
        return new SingleJust<>(PUSH_TOKEN);
    }

    /**
     * If Push module is missing no push is enabled, return false
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

}
