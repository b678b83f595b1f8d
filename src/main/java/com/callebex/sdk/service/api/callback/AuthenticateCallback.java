package com.callebex.sdk.service.api.callback;


/**
 * Result of the service's Authenticate call.
 */
public interface AuthenticateCallback extends ApiErrorCallback {
    void onAuthenticated();
}
