/*
 * Builds the binding named RabbitVehicleDataController. get() takes a RabbitVehicleDataOperations
 * from the injected provider and passes it to KaasModule, which returns that same object typed as
 * VehicleDataOperations.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataOperations;

import java.util.Objects;

import javax.inject.Provider;

public final class RabbitVehicleDataControllerFactory implements Provider {

    private final KaasModule module;

    private final Provider<RabbitVehicleDataOperations> controllerProvider;

    private RabbitVehicleDataControllerFactory(KaasModule module, Provider<RabbitVehicleDataOperations> controllerProvider) {
        this.module = module;
        this.controllerProvider = controllerProvider;
    }

    public static RabbitVehicleDataControllerFactory create(KaasModule module, Provider<RabbitVehicleDataOperations> controllerProvider) {
        return new RabbitVehicleDataControllerFactory(module, controllerProvider);
    }

    @Override
    public final Object get() {
        // The controller provider is queried on each get(). A null from the module throws
        // NullPointerException with the message shown.
        return Objects.requireNonNull(module.provideRabbitVehicleDataController(controllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
