/*
 * Turns raw response bytes into a response object by calling one of three transform methods on the
 * supplied VehicleDataMapper. The selector given at construction chooses which one: 0 for
 * discover, 1 for subscription, and anything else for a get response.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper.VehicleDataMapper;

import io.reactivex.functions.Function;

/**
 * Maps raw response bytes with a {@link VehicleDataMapper}; the selector picks
 * the kind of response that is produced.
 */
public final class VehicleDataResponseMapper implements Function
{
    public final int selector;
    public final VehicleDataMapper mapper;

    public VehicleDataResponseMapper(final VehicleDataMapper mapper, final int selector)
    {
        this.selector = selector;
        this.mapper = mapper;
    }

    @Override
    public Object apply(final Object element)
    {
        // Any selector other than 0 or 1, including negative values, parses the bytes as a
        // get-vehicle-data response.
        switch (this.selector) {
            case 0:
                return this.mapper.transformDiscoverVehicleDataResponse((byte[]) element);
            case 1:
                return this.mapper.transformVehicleDataSubscriptionResponse((byte[]) element);
            default:
                return this.mapper.transformGetVehicleDataResponse((byte[]) element);
        }
    }
}
