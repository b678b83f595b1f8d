package com.callebex.sdk.ble;

import com.callebex.sdk.ble.callbacks2.ProgressListener;

/**
 * Holds who hears a connection's progress (nobody unless set).
 */
final class ProgressOwner {
    volatile ProgressListener progressListener;
}
