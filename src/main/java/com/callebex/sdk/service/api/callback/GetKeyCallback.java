package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of the service's GetKey call.
 */
public interface GetKeyCallback extends ApiErrorCallback {
    void onGetKey(OtaKey key);
}
