/*
 * Vehicle-data operations for connections without support: each call ignores its arguments and
 * returns a stream that fails with UnsupportedOperationException when subscribed, rather than
 * throwing from the call itself.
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

import javax.inject.Inject;

public final class UnsupportedVehicleDataOperations implements VehicleDataOperations
{
    @Inject
    public UnsupportedVehicleDataOperations()
    {
    }

    @Override
    public Single<List<Item>> discoverItems(KaasBleConnection device)
    {
        return Single.error(new UnsupportedOperationException("Not implemented"));
    }

    @Override
    public Single<SynthesisResponse> fetchSynthesis(KaasBleConnection connection, SynthesisRequest synthesisRequest)
    {
        return Single.error(new UnsupportedOperationException("Not implemented"));
    }

    @Override
    public Flowable<SynthesisResponse> subscribeSynthesis(KaasBleConnection device, SynthesisChangedRequest synthesisRequest)
    {
        // The subscription stream fails the same way, so callers handle the failure through
        // onError in every case.
        return Flowable.error(new UnsupportedOperationException("Not implemented"));
    }
}
