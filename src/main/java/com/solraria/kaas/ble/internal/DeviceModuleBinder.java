package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasDevice;

/**
 * Binds the {@link KaasDeviceImpl} to the {@link KaasDevice} type.
 */
abstract class DeviceModuleBinder {

    public DeviceModuleBinder() {}

    /**
     * Requests for KaasDevice are served by the given KaasDeviceImpl.
     */
    public abstract KaasDevice bindDevice(KaasDeviceImpl implementation);
}
