package com.callebex.sdk.api;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Receives the reply of one OTA backend call, on the thread that made the call.
 */
public interface ResultCallback {
    void success(Object result);

    void failure(HttpStatus status, ApiCode code);
}
