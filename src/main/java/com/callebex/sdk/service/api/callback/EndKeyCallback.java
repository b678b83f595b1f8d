package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of the service's EndKey call.
 */
public interface EndKeyCallback extends ApiErrorCallback {
    void onEndKey(OtaKey key);
}
