package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

/**
 * Operation code of a vehicle-data frame: an unsolicited notification, or the reply to a
 * DISCOVER, GET_VALUES or SUBSCRIBE request.
 */
public enum VehicleDataOperation {
    // Codes in declaration order; the vehicle-box stand-in answers with the same ones.
    NOTIFICATION((byte) 0), DISCOVER((byte) 1), GET_VALUES((byte) 2), SUBSCRIBE((byte) 3);

    private final byte value;

    VehicleDataOperation(byte value) {
        this.value = value;
    }

    /** The operation byte carried second in every vehicle-data frame. */
    public byte getValue() {
        return value;
    }
}
