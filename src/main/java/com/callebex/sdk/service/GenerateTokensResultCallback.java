/*
 * Receives the outcome of a token-generation API call. A failure is forwarded to the
 * GenerateTokensCallback via CalleBexService.notifyFailure. A success passes the returned RestKey
 * to GenerateTokensSuccessTask on the service executor, which stores the key before the caller
 * hears of it.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class GenerateTokensResultCallback implements ResultCallback {
    public final CalleBexService service;
    public final GenerateTokensCallback callback;

    public GenerateTokensResultCallback(CalleBexService service, GenerateTokensCallback generateTokensCallback) {
        this.service = service;
        this.callback = generateTokensCallback;
    }

    @Override
    public final void failure(HttpStatus status, ApiCode code) {
        CalleBexService.notifyFailure(this.service, this.callback, status, code);
    }

    @Override
    public final void success(Object obj) {
        // Casting fails with ClassCastException for any payload other than RestKey, and then
        // nothing is queued.
        RestKey restKey = (RestKey) obj;
        CalleBexService.getExecutor(this.service).execute(new GenerateTokensSuccessTask(this, restKey));
    }
}
