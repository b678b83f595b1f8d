/*
 * Provider for VehicleDataService: each get fetches a VehicleDataServiceImpl from the wrapped
 * provider and hands it to ConnectionModule.provideVehicleDataService, which returns it as the
 * interface. The static provideVehicleDataService makes that call and turns a null result into a
 * NullPointerException, and create only wraps the constructor so that each call yields a new
 * factory.
 */
package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataServiceImpl;

import java.util.Objects;

import javax.inject.Provider;

public final class ConnectionModule_ProvideVehicleDataServiceFactory implements Provider<VehicleDataService> {
  private final ConnectionModule module;

  private final Provider<VehicleDataServiceImpl> vehicleDataServiceProvider;

  public ConnectionModule_ProvideVehicleDataServiceFactory(ConnectionModule module,
      Provider<VehicleDataServiceImpl> vehicleDataServiceProvider) {
    this.module = module;
    this.vehicleDataServiceProvider = vehicleDataServiceProvider;
  }

  @Override
  public VehicleDataService get() {
    // Whether the same service object is returned on later calls is decided by the wrapped
    // provider, not here.
    return provideVehicleDataService(module, vehicleDataServiceProvider.get());
  }

  public static ConnectionModule_ProvideVehicleDataServiceFactory create(ConnectionModule module,
      Provider<VehicleDataServiceImpl> vehicleDataServiceProvider) {
    return new ConnectionModule_ProvideVehicleDataServiceFactory(module, vehicleDataServiceProvider);
  }

  public static VehicleDataService provideVehicleDataService(ConnectionModule instance,
      VehicleDataServiceImpl vehicleDataService) {
    VehicleDataService service = instance.provideVehicleDataService(vehicleDataService);
    Objects.requireNonNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
