package com.callebex.sdk.ble.callbacks2;

/**
 * Hears how far a connection has got (value out of max).
 */
public interface ProgressListener {
    void onProgress(float value, float max);
}
