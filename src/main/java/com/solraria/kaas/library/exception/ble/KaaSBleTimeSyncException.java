package com.solraria.kaas.library.exception.ble;

/**
 * The clock of the vehicle box could not be synchronised while connecting.
 */
public final class KaaSBleTimeSyncException extends RuntimeException {

    public KaaSBleTimeSyncException() {
        super("Time synchronisation with the vehicle failed");
    }
}
