/*
 * Singleton Provider handing out a new UnsupportedVehicleDataOperations on each get(), for wiring
 * where vehicle data is not supported; the instance itself holds no state.
 */
package com.solraria.kaas.library.internal.vehicledata;

import javax.inject.Provider;

public final class UnsupportedVehicleDataOperationsFactory implements Provider<VehicleDataOperations>
{
    private static final UnsupportedVehicleDataOperationsFactory INSTANCE = new UnsupportedVehicleDataOperationsFactory();

    public static UnsupportedVehicleDataOperationsFactory getInstance()
    {
        return INSTANCE;
    }

    @Override
    public VehicleDataOperations get()
    {
        return new UnsupportedVehicleDataOperations();
    }
}
