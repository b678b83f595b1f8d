package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasDevice;

/**
 * Per-device subgraph of the BLE client (one per box name): hands out the device built from its
 * DeviceModule.
 */
@DeviceScope
public interface DeviceComponent {

    KaasDevice provideDevice();

    /**
     * Builds a device component from the module holding the box's name and address.
     */
    interface Builder {
        Builder deviceModule(DeviceModule deviceModule);

        DeviceComponent build();
    }
}
