/*
 * Per-connection vehicle-data contract: discover available items, fetch a one-off snapshot of
 * requested items, or subscribe to a stream of updates. RabbitVehicleDataOperations implements it
 * over the BLE vehicle-data service; UnsupportedVehicleDataOperations fails every call.
 */
package com.solraria.kaas.library.internal.vehicledata;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface VehicleDataOperations
{
    Single<SynthesisResponse> fetchSynthesis(KaasBleConnection connection, SynthesisRequest request);
    Flowable<SynthesisResponse> subscribeSynthesis(KaasBleConnection connection, SynthesisChangedRequest request);
    Single<List<Item>> discoverItems(KaasBleConnection connection);
}
