/*
 * Runs once a log batch upload has succeeded. It deletes every LogAction row still marked
 * SYNC_IN_PROGRESS, reaching the service through the SendLogActionsCallback that created it.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Delete;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.service.object.SyncState;

final class ClearSyncedLogsTask implements Runnable {
    private SendLogActionsCallback parent;

    public ClearSyncedLogsTask(SendLogActionsCallback sendLogActionsCallback) {
        this.parent = sendLogActionsCallback;
    }

    @Override
    public final void run() {
        CalleBexService.assertDbThread(this.parent.parent.service);
        // Rows are deleted by their state, not by the callback's pending list. LogActionTask never
        // starts a batch while any row is in progress, so these are the rows that were just sent.
        new Delete().from(LogAction.class).where("SyncState = ?", SyncState.SYNC_IN_PROGRESS).execute();
    }
}
