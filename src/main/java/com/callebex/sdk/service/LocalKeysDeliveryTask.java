/*
 * Passes the list loaded by LoadLocalKeysTask to that task's DataLoader on whichever thread runs
 * it; the loader is not null-checked because that task posts this only when a loader exists.
 */
package com.callebex.sdk.service;

import java.util.List;

final class LocalKeysDeliveryTask implements Runnable {
    private LoadLocalKeysTask task;
    private List localKeys;

    public LocalKeysDeliveryTask(LoadLocalKeysTask loadLocalKeysTask, List list) {
        this.task = loadLocalKeysTask;
        this.localKeys = list;
    }

    @Override
    public final void run() {
        this.task.callback.onDataLoaded(this.localKeys);
    }
}
