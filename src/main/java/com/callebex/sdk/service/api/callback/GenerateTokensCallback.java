package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of the service's GenerateTokens call.
 */
public interface GenerateTokensCallback extends ApiErrorCallback {
    void onTokensUpdated(OtaKey key);
}
