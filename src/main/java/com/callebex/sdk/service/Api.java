/*
 * The backend half of the service: a session first, then key calls. Each call answers through its
 * own callback instead of a return value, and only isAuthenticated answers directly. In
 * CalleBexService, any call made before authenticate has set up a backend fails with
 * ERROR_SDK_NOT_AUTHENTICATED.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;

/**
 * The service's OTA backend calls: session and keys.
 */
public interface Api {
    /**
     * env picks the backend's base URL; a later call replaces the earlier session's client.
     */
    void authenticate(String env, AuthenticateCallback callback);

    boolean isAuthenticated();

    void getKeys(GetKeysCallback callback);

    void getKey(Long otaId, GetKeyCallback callback);

    void createKey(OtaKeyRequest request, CreateKeyCallback callback);

    /**
     * The key to change is taken from the request's own OTA id.
     */
    void updateKey(OtaKeyRequest request, UpdateKeyCallback callback);

    void enableKey(Long otaId, EnableKeyCallback callback);

    /**
     * The id form builds an enable request from the id and lands here, so both forms make the same
     * backend call.
     */
    void enableKey(OtaKeyRequest request, EnableKeyCallback callback);

    void endKey(OtaKeyRequest request, EndKeyCallback callback);

    void generateTokens(OtaKeyRequest request, GenerateTokensCallback callback);
}
