package com.callebex.sdk.ble.gatt;

/**
 * Receives the bytes of a synthesis read.
 */
public interface SynthesisCallback {
    void onSynthesisReceived(byte[] synthesisData);
}
