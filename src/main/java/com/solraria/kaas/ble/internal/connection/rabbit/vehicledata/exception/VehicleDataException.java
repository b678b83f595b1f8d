package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.exception;

/**
 * An unchecked failure of the vehicle data service: a request too large for one frame, items the
 * box does not serve, or a payload that cannot be (de)serialised.
 */
public class VehicleDataException extends RuntimeException {

    public VehicleDataException(String message) {
        super(message);
    }

    public VehicleDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
