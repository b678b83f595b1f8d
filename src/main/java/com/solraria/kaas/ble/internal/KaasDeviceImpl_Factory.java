/*
 * Builds KaasDeviceImpl objects from five providers: the RxBle client, the connection-state relay,
 * the connection-component builder, the connection timeout and the MAC address. The providers are
 * stored at construction and queried only inside get, so every get pulls values anew and returns a
 * new device object. Whether those values are shared between devices depends entirely on each
 * provider. newInstance is the static path for callers that already hold the five values.
 */
package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.connection.ConnectionComponent;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.Timeout;

import javax.inject.Provider;

public final class KaasDeviceImpl_Factory implements Provider<KaasDeviceImpl> {
  private final Provider<RxBleClient> rxBleClientProvider;

  private final Provider<BehaviorRelay<KaasBleConnection.BleConnectionState>> connectionStateRelayProvider;

  private final Provider<ConnectionComponent.Builder> connectionComponentBuilderProvider;

  private final Provider<Timeout> connectionTimeoutProvider;

  /**
   * The only Provider<String>; its value becomes the last argument of the KaasDeviceImpl
   * constructor.
   */
  private final Provider<String> macAddressProvider;

  /**
   * No null checks happen here; a null provider fails only later, when get dereferences it.
   */
  public KaasDeviceImpl_Factory(Provider<RxBleClient> rxBleClientProvider,
      Provider<BehaviorRelay<KaasBleConnection.BleConnectionState>> connectionStateRelayProvider,
      Provider<ConnectionComponent.Builder> connectionComponentBuilderProvider,
      Provider<Timeout> connectionTimeoutProvider, Provider<String> macAddressProvider) {
    this.rxBleClientProvider = rxBleClientProvider;
    this.connectionStateRelayProvider = connectionStateRelayProvider;
    this.connectionComponentBuilderProvider = connectionComponentBuilderProvider;
    this.connectionTimeoutProvider = connectionTimeoutProvider;
    this.macAddressProvider = macAddressProvider;
  }

  @Override
  public KaasDeviceImpl get() {
    // Java evaluates these arguments left to right, so providers are queried in constructor order,
    // and an exception from one stops creation before the later ones run.
    return newInstance(rxBleClientProvider.get(), connectionStateRelayProvider.get(), connectionComponentBuilderProvider.get(), connectionTimeoutProvider.get(), macAddressProvider.get());
  }

  public static KaasDeviceImpl_Factory create(Provider<RxBleClient> rxBleClientProvider,
      Provider<BehaviorRelay<KaasBleConnection.BleConnectionState>> connectionStateRelayProvider,
      Provider<ConnectionComponent.Builder> connectionComponentBuilderProvider,
      Provider<Timeout> connectionTimeoutProvider, Provider<String> macAddressProvider) {
    return new KaasDeviceImpl_Factory(rxBleClientProvider, connectionStateRelayProvider, connectionComponentBuilderProvider, connectionTimeoutProvider, macAddressProvider);
  }

  public static KaasDeviceImpl newInstance(RxBleClient rxBleClient,
      BehaviorRelay<KaasBleConnection.BleConnectionState> connectionStateRelay,
      ConnectionComponent.Builder connectionComponentBuilder, Timeout connectionTimeout,
      String macAddress) {
    // Arguments are forwarded in the same order they are received, matching the KaasDeviceImpl
    // constructor.
    return new KaasDeviceImpl(rxBleClient, connectionStateRelay, connectionComponentBuilder, connectionTimeout, macAddress);
  }
}
