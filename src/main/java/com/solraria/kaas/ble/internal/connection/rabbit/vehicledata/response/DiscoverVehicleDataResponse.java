package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import java.util.List;

/**
 * The item ids a box says it can report, as decoded from its DISCOVER answer.
 */
public class DiscoverVehicleDataResponse {
    private final List<Long> itemList;

    public DiscoverVehicleDataResponse(List<Long> itemList) {
        this.itemList = itemList;
    }

    public List<Long> getItemList() {
        return itemList;
    }

    @Override
    public String toString() {
        return "DiscoverVehicleDataResponse{itemList=" + itemList + '}';
    }
}
