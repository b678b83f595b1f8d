package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import android.util.SparseIntArray;

import java.util.Map;

/**
 * The box's answer to a SUBSCRIBE: per item id, the subscription status (0 = subscribed).
 */
public class VehicleDataSubscriptionResponse {
    private final SparseIntArray itemSubscriptionResponses = new SparseIntArray();

    public VehicleDataSubscriptionResponse(Map<Integer, Integer>[] itemList) {
        // The box sends one small map per item; they are flattened into one id -> status table.
        for (Map<Integer, Integer> item : itemList) {
            for (Map.Entry<Integer, Integer> entry : item.entrySet()) {
                itemSubscriptionResponses.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public SparseIntArray getItemSubscriptionResponses() {
        return itemSubscriptionResponses;
    }

    @Override
    public String toString() {
        return "VehicleDataSubscriptionResponse{" + itemSubscriptionResponses + '}';
    }
}
