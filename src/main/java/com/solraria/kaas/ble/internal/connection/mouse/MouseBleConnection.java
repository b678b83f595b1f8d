package com.solraria.kaas.ble.internal.connection.mouse;

import com.polidea.rxandroidble2.RxBleConnection;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;

import javax.inject.Inject;

/**
 * Connection to the Mouse box: a bare GATT link with none of the Rabbit services, so the SDK only
 * holds the RxBleConnection open.
 */
public class MouseBleConnection implements KaasBleConnection {
    private final RxBleConnection rxBleConnection;

    @Inject
    public MouseBleConnection(RxBleConnection rxBleConnection) {
        this.rxBleConnection = rxBleConnection;
    }

    @Override
    public KaasDevice.Type getType() {
        return KaasDevice.Type.Other;
    }
}
