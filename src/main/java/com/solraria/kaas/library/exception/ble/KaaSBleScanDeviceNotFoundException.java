package com.solraria.kaas.library.exception.ble;

/**
 * The scan did not find the vehicle box of the selected virtual key.
 */
public final class KaaSBleScanDeviceNotFoundException extends RuntimeException {

    public KaaSBleScanDeviceNotFoundException() {
        super("The vehicle was not found while scanning");
    }
}
