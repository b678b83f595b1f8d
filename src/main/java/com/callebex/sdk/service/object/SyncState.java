package com.callebex.sdk.service.object;

/**
 * Where a stored row stands in its upload to the OTA backend.
 */
public enum SyncState {
    NEW, SYNC_IN_PROGRESS, SKIPPED
}
