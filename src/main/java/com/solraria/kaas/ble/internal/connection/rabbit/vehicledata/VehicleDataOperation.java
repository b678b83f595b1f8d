package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

/**
 * Operation code of a vehicle-data frame: an unsolicited notification, or the reply to a
 * DISCOVER, GET_VALUES or SUBSCRIBE request.
 */
public enum VehicleDataOperation {
    NOTIFICATION, DISCOVER, GET_VALUES, SUBSCRIBE
}
