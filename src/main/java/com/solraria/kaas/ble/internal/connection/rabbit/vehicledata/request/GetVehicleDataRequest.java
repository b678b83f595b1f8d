/*
 * Holds a timeout and a list of numeric items for a vehicle-data read, turned into bytes by
 * GetVehicleDataSerializer.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.serializer.GetVehicleDataSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

@JsonSerialize(using = GetVehicleDataSerializer.class)
public class GetVehicleDataRequest {
    private final List<Long> itemList;
    private final int timeout;

    public GetVehicleDataRequest(int timeout) {
        this(timeout, new ArrayList<>());
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller show up here, and
     * addItem or removeItem on an unmodifiable list will throw.
     */
    public GetVehicleDataRequest(int timeout, List<Long> itemList) {
        this.timeout = timeout;
        this.itemList = itemList;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Duplicates are skipped, so a list filled only through addItem holds each value once.
     */
    public void addItem(Long item) {
        if (itemList.contains(item)) {
            return;
        }
        itemList.add(item);
    }

    public void removeItem(Long item) {
        if (!itemList.contains(item)) {
            return;
        }
        int index = itemList.indexOf(item);
        itemList.remove(index);
    }

    public List<Long> getItemList() {
        return itemList;
    }
}
