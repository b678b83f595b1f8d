/*
 * Handles the result of a log batch upload started by LogActionTask. Both outcomes touch the
 * database only through tasks queued on the service executor. Success queues ClearSyncedLogsTask
 * to delete the in-progress rows, while failure marks the pending rows NEW again so the next
 * LogActionTask run can resend them.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.database.sync.LogActionRepository;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

final class SendLogActionsCallback implements ResultCallback {
    public final LogActionTask parent;
    /**
     * Exactly the LogAction rows marked SYNC_IN_PROGRESS for this batch.
     */
    public final List pending;

    public SendLogActionsCallback(LogActionTask logActionTask, List list) {
        this.parent = logActionTask;
        this.pending = list;
    }

    @Override
    public final void failure(HttpStatus status, ApiCode code) {
        // The reset runs on the executor rather than directly in this callback, matching the
        // database-thread check inside.
        CalleBexService.getExecutor(this.parent.service).execute(new Runnable() {
            @Override
            public final void run() {
                CalleBexService.assertDbThread(parent.service);
                // Mark the logs as new again so they are sent with a later batch
                LogActionRepository.markSyncState(pending, SyncState.NEW);
            }
        });
    }

    @Override
    public final void success(Object obj) {
        // Success deletes rows by state, not by the pending list; ClearSyncedLogsTask reaches the
        // service through this callback's parent.
        CalleBexService.getExecutor(this.parent.service).execute(new ClearSyncedLogsTask(this));
    }
}
