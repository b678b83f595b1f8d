package com.solraria.kaas.library.push;

import io.reactivex.Single;

/**
 * Source of the push token the SDK sends with its session requests and client-device updates.
 */
public interface PushController {
    Single<String> getPushToken();

    boolean isEnabled();
}
