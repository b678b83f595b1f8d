package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of the service's CreateKey call.
 */
public interface CreateKeyCallback extends ApiErrorCallback {
    void onCreateKey(OtaKey key);
}
