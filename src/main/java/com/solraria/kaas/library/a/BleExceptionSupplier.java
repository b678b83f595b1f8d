/*
 * Wraps each kind of BLE exception in a Callable, with one shared instance per kind, so code can
 * ask for an exception without building it. Each call to call() constructs a new exception chosen
 * by the int kind fixed at construction, and kinds 3, 4 and every unlisted value all give a
 * time-sync exception.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.library.exception.ble.KaaSBleAuthenticationException;
import com.solraria.kaas.library.exception.ble.KaaSBleDisconnectedException;
import com.solraria.kaas.library.exception.ble.KaaSBleScanDeviceNotFoundException;
import com.solraria.kaas.library.exception.ble.KaaSBleTimeSyncException;

import java.util.concurrent.Callable;

/**
 * Creates a new BLE exception of the kind selected at construction.
 */
public final class BleExceptionSupplier implements Callable {
    public static final BleExceptionSupplier AUTHENTICATION = new BleExceptionSupplier(0);
    public static final BleExceptionSupplier DISCONNECTED = new BleExceptionSupplier(1);
    public static final BleExceptionSupplier DEVICE_NOT_FOUND = new BleExceptionSupplier(2);
    public static final BleExceptionSupplier TIME_SYNC = new BleExceptionSupplier(3);
    public static final BleExceptionSupplier TIME_SYNC_DEFAULT = new BleExceptionSupplier(4);
    /**
     * Chosen once and never changed, so an instance always yields the same exception type.
     */
    public final int kind;

    public BleExceptionSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                return new KaaSBleAuthenticationException();
            case 1:
                return new KaaSBleDisconnectedException();
            case 2:
                return new KaaSBleScanDeviceNotFoundException();
            case 3:
                return new KaaSBleTimeSyncException();
            // Covers TIME_SYNC_DEFAULT (4) and any other value, e.g. new
            // BleExceptionSupplier(9).call() also returns a KaaSBleTimeSyncException.
            default:
                return new KaaSBleTimeSyncException();
        }
    }
}
