package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of the service's EnableKey call.
 */
public interface EnableKeyCallback extends ApiErrorCallback {
    void onEnableKey(OtaKey key);
}
