/*
 * Provider that assembles a RabbitBleConnection from four injected providers and pulls a fresh
 * value from each on every get call. The static create wraps the providers, and newInstance builds
 * directly from values the caller already holds.
 */
package com.solraria.kaas.ble.internal.connection.rabbit;

import com.polidea.rxandroidble2.RxBleConnection;

import javax.inject.Provider;

/**
 * The raw Provider type that this class implements lets get declare a RabbitBleConnection return
 * with no generic arguments, and this annotation silences the resulting warnings.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class RabbitBleConnection_Factory implements Provider {
  private final Provider<RxBleConnection> rxBleConnectionProvider;

  private final Provider<AuthService> authServiceProvider;

  private final Provider<TransferService> transferServiceProvider;

  private final Provider<VehicleDataService> vehicleDataServiceProvider;

  public RabbitBleConnection_Factory(Provider<RxBleConnection> rxBleConnectionProvider,
      Provider<AuthService> authServiceProvider,
      Provider<TransferService> transferServiceProvider,
      Provider<VehicleDataService> vehicleDataServiceProvider) {
    this.rxBleConnectionProvider = rxBleConnectionProvider;
    this.authServiceProvider = authServiceProvider;
    this.transferServiceProvider = transferServiceProvider;
    this.vehicleDataServiceProvider = vehicleDataServiceProvider;
  }

  public static RabbitBleConnection_Factory create(
      Provider<RxBleConnection> rxBleConnectionProvider, Provider<AuthService> authServiceProvider,
      Provider<TransferService> transferServiceProvider,
      Provider<VehicleDataService> vehicleDataServiceProvider) {
    return new RabbitBleConnection_Factory(rxBleConnectionProvider, authServiceProvider, transferServiceProvider, vehicleDataServiceProvider);
  }

  public static RabbitBleConnection newInstance(RxBleConnection rxBleConnection,
      AuthService authService, TransferService transferService,
      VehicleDataService vehicleDataService) {
    return new RabbitBleConnection(rxBleConnection, authService, transferService, vehicleDataService);
  }

  @Override
  public RabbitBleConnection get() {
    // Values are fetched in constructor order: connection, auth, transfer, vehicle data. Because
    // the connection's constructor subscribes to notifications, each get also starts a new
    // notification subscription.
    return newInstance(rxBleConnectionProvider.get(), authServiceProvider.get(), transferServiceProvider.get(), vehicleDataServiceProvider.get());
  }
}
