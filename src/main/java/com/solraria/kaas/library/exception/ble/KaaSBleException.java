package com.solraria.kaas.library.exception.ble;

/**
 * The public form of a BLE failure that has no exception of its own (the other KaaSBle*
 * exceptions stand beside it, not under it). A failure of the BLE stack is kept as the cause,
 * which the integrator reads to tell the cases apart.
 */
public class KaaSBleException extends RuntimeException {

    public KaaSBleException(String message) {
        super(message);
    }

    public KaaSBleException(Throwable cause) {
        super(cause);
    }
}
