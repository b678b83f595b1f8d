/*
 * Vehicle-data API of a Rabbit connection, with two one-shot calls and one stream.
 */
package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The Rabbit vehicle-data GATT service: discover, read and subscribe to data items.
 */
public interface VehicleDataService {

    /**
     * Answers with the item ids the box says it can report.
     */
    Single<DiscoverVehicleDataResponse> discoverVehicleData();

    Single<VehicleDataResponse> requestVehicleData(GetVehicleDataRequest request);

    /**
     * Unlike the two Single calls, this returns a stream of VehicleDataResponse values for the
     * items named in the subscribe request.
     */
    Flowable<VehicleDataResponse> vehicleDataReceived(SubscribeVehicleDataRequest subscribeVehicleDataRequest);
}
