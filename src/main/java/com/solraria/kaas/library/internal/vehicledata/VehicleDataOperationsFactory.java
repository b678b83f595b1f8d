/*
 * Singleton Provider that builds a new RabbitVehicleDataOperations on every get() by calling its
 * constructor directly, mirroring the unsupported factory.
 */
package com.solraria.kaas.library.internal.vehicledata;

import javax.inject.Provider;

public final class VehicleDataOperationsFactory implements Provider<VehicleDataOperations>
{
    private static final VehicleDataOperationsFactory INSTANCE = new VehicleDataOperationsFactory();

    public static VehicleDataOperationsFactory getInstance()
    {
        return INSTANCE;
    }

    @Override
    public VehicleDataOperations get()
    {
        return new RabbitVehicleDataOperations();
    }
}
