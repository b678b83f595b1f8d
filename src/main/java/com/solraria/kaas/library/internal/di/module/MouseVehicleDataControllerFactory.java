/*
 * Builds the binding named MouseVehicleDataController. get() takes an
 * UnsupportedVehicleDataOperations from the injected provider and passes it to KaasModule, which
 * returns that same object typed as VehicleDataOperations.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.vehicledata.UnsupportedVehicleDataOperations;

import java.util.Objects;

import javax.inject.Provider;

public final class MouseVehicleDataControllerFactory implements Provider {

    private final KaasModule module;

    private final Provider<UnsupportedVehicleDataOperations> controllerProvider;

    private MouseVehicleDataControllerFactory(KaasModule module, Provider<UnsupportedVehicleDataOperations> controllerProvider) {
        this.module = module;
        this.controllerProvider = controllerProvider;
    }

    public static MouseVehicleDataControllerFactory create(KaasModule module, Provider<UnsupportedVehicleDataOperations> controllerProvider) {
        return new MouseVehicleDataControllerFactory(module, controllerProvider);
    }

    @Override
    public final Object get() {
        // The controller provider is queried on each get(). A null from the module throws
        // NullPointerException with the message shown.
        return Objects.requireNonNull(module.provideMouseVehicleDataController(controllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
