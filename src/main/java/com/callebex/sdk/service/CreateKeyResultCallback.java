/*
 * Receives the outcome of a create-key API call. A failure goes straight to the caller's
 * CreateKeyCallback through CalleBexService.notifyFailure. A success hands the returned RestKey to
 * CreateKeySuccessTask, which runs on the service executor, so storing the key does not happen
 * inside this callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class CreateKeyResultCallback implements ResultCallback {
    public final CalleBexService service;
    public final CreateKeyCallback callback;

    public CreateKeyResultCallback(CalleBexService service, CreateKeyCallback createKeyCallback) {
        this.service = service;
        this.callback = createKeyCallback;
    }

    @Override
    public final void failure(HttpStatus status, ApiCode code) {
        CalleBexService.notifyFailure(this.service, this.callback, status, code);
    }

    @Override
    public final void success(Object obj) {
        // The payload must be a RestKey; any other type throws ClassCastException here, before any
        // task is queued.
        RestKey restKey = (RestKey) obj;
        CalleBexService.getExecutor(this.service).execute(new CreateKeySuccessTask(this, restKey));
    }
}
