/*
 * Sets one upload state on every given log action, saving each row in turn; an empty list changes
 * nothing.
 */
package com.callebex.sdk.database.sync;

import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.service.object.SyncState;
import java.util.List;

/**
 * Writes the upload state of stored log actions.
 */
public class LogActionRepository {
    public static void markSyncState(List<LogAction> actions, SyncState state) {
        for (LogAction action : actions) {
            action.setSyncState(state);
            action.save();
        }
    }
}
