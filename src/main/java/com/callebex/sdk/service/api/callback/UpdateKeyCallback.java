package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of the service's UpdateKey call.
 */
public interface UpdateKeyCallback extends ApiErrorCallback {
    void onUpdateKey(OtaKey key);
}
