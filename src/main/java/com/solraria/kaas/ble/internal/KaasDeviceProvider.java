package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.cache.DeviceComponentCache;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Hands out one device per box name: the device component built for a name is kept (weakly) in the
 * cache, so a scan and later look-ups by name reach the same device and its connection.
 */
public class KaasDeviceProvider {
    private final DeviceComponentCache deviceComponentCache;
    private final Provider<DeviceComponent.Builder> deviceComponentBuilder;

    @Inject
    public KaasDeviceProvider(DeviceComponentCache deviceComponentCache,
                              Provider<DeviceComponent.Builder> deviceComponentBuilder) {
        this.deviceComponentCache = deviceComponentCache;
        this.deviceComponentBuilder = deviceComponentBuilder;
    }

    /**
     * The address is only used when the name has no device yet (a scan result brings both; a
     * look-up by name passes none and finds the device its scan made).
     */
    public synchronized KaasDevice getKaasDevice(String bluetoothName, String macAddress) {
        DeviceComponent deviceComponent = deviceComponentCache.get(bluetoothName);
        if (deviceComponent == null && macAddress == null) {
            // A look-up by name before any scan found the device: none (its callers answer "not connected").
            return null;
        }
        if (deviceComponent == null) {
            deviceComponent = deviceComponentBuilder.get()
                    .deviceModule(new DeviceModule(bluetoothName, macAddress))
                    .build();
            deviceComponentCache.put(bluetoothName, deviceComponent);
        }
        return deviceComponent.provideDevice();
    }
}
