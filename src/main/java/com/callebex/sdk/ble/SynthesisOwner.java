package com.callebex.sdk.ble;

/**
 * The manager whose synthesis handler receives the synthesis reads.
 */
final class SynthesisOwner {
    final BleManager manager;

    SynthesisOwner(BleManager manager) {
        this.manager = manager;
    }
}
