package com.solraria.kaas.library.internal.module.timesync;

/**
 * A timeout in the sync flow is reported as NOT_NEEDED, not as an error.
 */
public enum SyncResult {
    /**
     * Time synchronization is needed and successfully executed
     */
    DONE,
    /**
     * Time synchronization is not needed
     */
    NOT_NEEDED,
    /**
     * Time synchronization is needed but there is no Internet connection and thus
     * time synchronization cannot be executed
     */
    NEEDED_BUT_NO_INTERNET_CONNECTION,
    /**
     * Time synchronization is needed but there is a bad Internet connection and thus
     * time synchronization cannot be executed
     */
    NEEDED_BUT_BAD_INTERNET_CONNECTION,
    SKIPPED,
    UNKNOWN_ERROR
}
