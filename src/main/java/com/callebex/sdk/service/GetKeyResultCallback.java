/*
 * Receives the outcome of a get-key API call. A failure is reported to the GetKeyCallback through
 * CalleBexService.notifyFailure. A success queues GetKeySuccessTask on the service executor with
 * the returned RestKey, which imports it locally before notifying.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class GetKeyResultCallback implements ResultCallback {
    public final CalleBexService service;
    public final GetKeyCallback callback;

    public GetKeyResultCallback(CalleBexService service, GetKeyCallback getKeyCallback) {
        this.service = service;
        this.callback = getKeyCallback;
    }

    @Override
    public final void failure(HttpStatus status, ApiCode code) {
        CalleBexService.notifyFailure(this.service, this.callback, status, code);
    }

    @Override
    public final void success(Object obj) {
        // Any payload other than RestKey throws ClassCastException here.
        RestKey restKey = (RestKey) obj;
        CalleBexService.getExecutor(this.service).execute(new GetKeySuccessTask(this, restKey));
    }
}
