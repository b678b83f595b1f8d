/*
 * Collects SubscriptionOptions per item, keyed by an int id in an Android SparseArray, and is
 * turned into bytes by SubscribeVehicleDataSerializer.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

import android.util.SparseArray;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.serializer.SubscribeVehicleDataSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = SubscribeVehicleDataSerializer.class)
public class SubscribeVehicleDataRequest {
    private SparseArray<SubscriptionOptions> itemSubscriptions;

    public SubscribeVehicleDataRequest(SparseArray<SubscriptionOptions> itemSubscription) {
        this.itemSubscriptions = itemSubscription;
    }

    public SubscribeVehicleDataRequest() {
        this.itemSubscriptions = new SparseArray<>();
    }

    /**
     * The Integer id is unboxed, so null throws NullPointerException; putting an id already
     * present replaces its options.
     */
    public void addItemSubscription(Integer itemId, SubscriptionOptions options) {
        itemSubscriptions.put(itemId, options);
    }

    /**
     * Removing an id that is not present leaves the array unchanged.
     */
    public void removeItemSubscription(Integer itemId) {
        itemSubscriptions.remove(itemId);
    }

    public SparseArray<SubscriptionOptions> getItemSubscriptions() {
        return itemSubscriptions;
    }
}
