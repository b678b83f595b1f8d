/*
 * Receives the outcome of an update-key API call. A failure reaches the UpdateKeyCallback through
 * CalleBexService.notifyFailure. A success passes the returned RestKey to UpdateKeySuccessTask on
 * the service executor, which stores it before the caller is told.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class UpdateKeyResultCallback implements ResultCallback {
    public final CalleBexService service;
    public final UpdateKeyCallback callback;

    public UpdateKeyResultCallback(CalleBexService service, UpdateKeyCallback updateKeyCallback) {
        this.service = service;
        this.callback = updateKeyCallback;
    }

    @Override
    public final void failure(HttpStatus status, ApiCode code) {
        CalleBexService.notifyFailure(this.service, this.callback, status, code);
    }

    @Override
    public final void success(Object obj) {
        // A payload that is not a RestKey throws ClassCastException, and no task is queued.
        RestKey restKey = (RestKey) obj;
        CalleBexService.getExecutor(this.service).execute(new UpdateKeySuccessTask(this, restKey));
    }
}
