/*
 * Dependency-injection provider for VehicleDataServiceImpl. Each get() builds a new service with a
 * connection fetched from the wrapped Provider at that moment, not when the factory is created.
 * The static create and newInstance methods let callers build the factory or the service directly.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

import com.polidea.rxandroidble2.RxBleConnection;

import javax.inject.Provider;

public final class VehicleDataServiceImpl_Factory implements Provider<VehicleDataServiceImpl> {
  private final Provider<RxBleConnection> rxBleConnectionProvider;

  public VehicleDataServiceImpl_Factory(Provider<RxBleConnection> rxBleConnectionProvider) {
    this.rxBleConnectionProvider = rxBleConnectionProvider;
  }

  @Override
  public VehicleDataServiceImpl get() {
    // The connection provider is queried on every call, so each service gets whatever connection
    // the provider returns at that moment.
    return newInstance(rxBleConnectionProvider.get());
  }

  public static VehicleDataServiceImpl_Factory create(
      Provider<RxBleConnection> rxBleConnectionProvider) {
    return new VehicleDataServiceImpl_Factory(rxBleConnectionProvider);
  }

  public static VehicleDataServiceImpl newInstance(RxBleConnection rxBleConnection) {
    return new VehicleDataServiceImpl(rxBleConnection);
  }
}
