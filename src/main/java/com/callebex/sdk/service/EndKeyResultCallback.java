/*
 * Completes the end-key request sent by EndKeyTask. It reaches the service and caller callback
 * through that task. Both paths clear the busy flag first, then report the failure or queue
 * EndKeySuccessTask.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class EndKeyResultCallback implements ResultCallback {
    public final EndKeyTask task;

    public EndKeyResultCallback(EndKeyTask endKeyTask) {
        this.task = endKeyTask;
    }

    @Override
    public final void failure(HttpStatus status, ApiCode code) {
        // EndKeyTask set busy before sending; clearing it on both paths keeps the service from
        // staying busy after the call finishes.
        CalleBexService.setBusy(this.task.service, false);
        CalleBexService.notifyFailure(this.task.service, this.task.callback, status, code);
    }

    @Override
    public final void success(Object obj) {
        RestKey restKey = (RestKey) obj;
        CalleBexService.setBusy(this.task.service, false);
        CalleBexService.getExecutor(this.task.service).execute(new EndKeySuccessTask(this, restKey));
    }
}
