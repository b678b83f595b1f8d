package com.callebex.sdk.service.object.response;

/**
 * The vehicle operation a synthesis or BLE event reports.
 */
public enum OtaOperation {
    LOCK_DOORS, UNLOCK_DOORS, ENABLE_ENGINE, DISABLE_ENGINE
}
