/*
 * Builds the BLE client's object graph in three nested levels: one client component, a device
 * component per device and a connection component per connection. Client-level providers are
 * created once in initialize, and KaasDeviceProvider receives a provider that hands out a fresh
 * DeviceComponentBuilder on each get. Device and connection components are non-static inner
 * classes, so they read the outer component's RxBleClient, executor and scheduler providers
 * directly. Callers must go through builder().clientModule(...).build() before calling
 * kaasBleClient().
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.DeviceComponent;
import com.solraria.kaas.ble.internal.DeviceModule;
import com.solraria.kaas.ble.internal.DeviceModule_ProvideConnectionStateRelayFactory;
import com.solraria.kaas.ble.internal.DeviceModule_ProvideConnectionTimeoutFactory;
import com.solraria.kaas.ble.internal.DeviceModule_ProvideMacAddressFactory;
import com.solraria.kaas.ble.internal.KaasDeviceImpl;
import com.solraria.kaas.ble.internal.KaasDeviceImpl_Factory;
import com.solraria.kaas.ble.internal.KaasDeviceProvider;
import com.solraria.kaas.ble.internal.KaasDeviceProvider_Factory;
import com.solraria.kaas.ble.internal.cache.DeviceComponentCache_Factory;
import com.solraria.kaas.ble.internal.connection.ConnectionComponent;
import com.solraria.kaas.ble.internal.connection.ConnectionModule;
import com.solraria.kaas.ble.internal.connection.ConnectionModule_ProvideAuthServiceFactory;
import com.solraria.kaas.ble.internal.connection.ConnectionModule_ProvideMaxMtuSizeFactory;
import com.solraria.kaas.ble.internal.connection.ConnectionModule_ProvideOperationsProviderFactory;
import com.solraria.kaas.ble.internal.connection.ConnectionModule_ProvideRxBleConnectionFactory;
import com.solraria.kaas.ble.internal.connection.ConnectionModule_ProvideSegProtocolFactory;
import com.solraria.kaas.ble.internal.connection.ConnectionModule_ProvideTransferOperationQueueFactory;
import com.solraria.kaas.ble.internal.connection.ConnectionModule_ProvideTransferServiceFactory;
import com.solraria.kaas.ble.internal.connection.ConnectionModule_ProvideVehicleDataServiceFactory;
import com.solraria.kaas.ble.internal.connection.mouse.MouseBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.auth.AuthServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl_Factory;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProvider;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProviderImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProviderImpl_Factory;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueue;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueueImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueueImpl_Factory;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl_Factory;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataServiceImpl;
import com.solraria.kaas.ble.internal.connection.rck.RckBleConnection;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.Timeout;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class DaggerClientComponent implements ClientComponent {
  /**
   * Not wrapped in DoubleCheck, so each get calls the module's factory method again instead of
   * returning a cached value.
   */
  private Provider<RxBleClient> provideRxBleClientProvider;

  private Provider<KaasDeviceProvider> kaasDeviceProvider;

  /**
   * Each get returns a new builder, so every device built through it gets its own
   * DeviceComponentImpl with separate cached objects.
   */
  private Provider<DeviceComponent.Builder> deviceComponentBuilderProvider;

  private Provider<KaasBleClientImpl> kaasBleClientImplProvider;

  /**
   * Cached with DoubleCheck, so kaasBleClient() returns the same KaasBleClientImpl on every call
   * for this component; the raw cast widens the impl provider to the interface type.
   */
  private Provider<KaasBleClient> bindKaasBleClientProvider;

  /**
   * This executor and the scheduler below are cached at client level and passed into every
   * connection's TransferOperationQueueImpl, so all devices and connections of one client share
   * them.
   */
  private Provider<ExecutorService> provideConnectionQueueExecutorServiceProvider;

  private Provider<ExecutorService> provideBluetoothInteractionExecutorServiceProvider;

  private Provider<Scheduler> provideBluetoothInteractionSchedulerProvider;

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final ClientModule clientModuleParam) {
    this.deviceComponentBuilderProvider = new Provider<DeviceComponent.Builder>() {
      @Override
      public DeviceComponent.Builder get() {
        return new DeviceComponentBuilder();
      }
    };
    // DoubleCheck makes one KaasDeviceProvider per client, built lazily on first get, with a
    // device component cache and the builder provider it uses to create device components.
    this.kaasDeviceProvider = DoubleCheck.provider(KaasDeviceProvider_Factory.create(DeviceComponentCache_Factory.create(), deviceComponentBuilderProvider));
    this.provideRxBleClientProvider = ClientComponent_ClientModule_ProvideRxBleClientFactory.create(clientModuleParam);
    this.kaasBleClientImplProvider = KaasBleClientImpl_Factory.create(kaasDeviceProvider, provideRxBleClientProvider);
    this.bindKaasBleClientProvider = DoubleCheck.provider((Provider) kaasBleClientImplProvider);
    this.provideConnectionQueueExecutorServiceProvider = DoubleCheck.provider(ClientComponent_ClientModule_ProvideConnectionQueueExecutorServiceFactory.create());
    this.provideBluetoothInteractionExecutorServiceProvider = DoubleCheck.provider(ClientComponent_ClientModule_ProvideBluetoothInteractionExecutorServiceFactory.create());
    // The scheduler is built from the cached bluetooth-interaction executor, so work on it runs on
    // that executor.
    this.provideBluetoothInteractionSchedulerProvider = DoubleCheck.provider(ClientComponent_ClientModule_ProvideBluetoothInteractionSchedulerFactory.create(provideBluetoothInteractionExecutorServiceProvider));
  }

  @Override
  public KaasBleClient kaasBleClient() {
    return bindKaasBleClientProvider.get();
  }

  private DaggerClientComponent(ClientModule clientModuleParam) {

    initialize(clientModuleParam);

  }

  /**
   * build() fails with an IllegalStateException from checkBuilderRequirement when clientModule was
   * never set.
   */
  public static final class Builder {
    private ClientModule clientModule;

    private Builder() {
    }

    public ClientComponent build() {
      Preconditions.checkBuilderRequirement(clientModule, ClientModule.class);
      return new DaggerClientComponent(clientModule);
    }

    public Builder clientModule(ClientModule clientModule) {
      // A null module is rejected here with NullPointerException rather than later in build().
      this.clientModule = Objects.requireNonNull(clientModule);
      return this;
    }
  }

  /**
   * One instance per device; fields cached with DoubleCheck live as long as this instance and are
   * shared by everything it creates.
   */
  public final class DeviceComponentImpl implements DeviceComponent {
    private Provider<BehaviorRelay<KaasBleConnection.BleConnectionState>> provideConnectionStateRelayProvider;

    private Provider<ConnectionComponent.Builder> connectionComponentBuilderProvider;

    private Provider<Timeout> provideConnectionTimeoutProvider;

    private Provider<String> provideMacAddressProvider;

    private Provider<KaasDeviceImpl> kaasDeviceImplProvider;

    private void initialize(final DeviceModule deviceModuleParam) {
      // One connection-state relay per device component, handed to that device's KaasDeviceImpl.
      this.provideConnectionStateRelayProvider = DoubleCheck.provider(DeviceModule_ProvideConnectionStateRelayFactory.create());
      this.connectionComponentBuilderProvider = new Provider<ConnectionComponent.Builder>() {
        @Override
        public ConnectionComponent.Builder get() {
          return new ConnectionComponentBuilder();
        }
      };
      // Timeout and MAC address are read from the DeviceModule on each get; they are not cached.
      this.provideConnectionTimeoutProvider = DeviceModule_ProvideConnectionTimeoutFactory.create(deviceModuleParam);
      this.provideMacAddressProvider = DeviceModule_ProvideMacAddressFactory.create(deviceModuleParam);
      // The device impl is cached per device component and gets the client-level RxBleClient
      // provider through the enclosing instance.
      this.kaasDeviceImplProvider = DoubleCheck.provider(KaasDeviceImpl_Factory.create(provideRxBleClientProvider, provideConnectionStateRelayProvider, connectionComponentBuilderProvider, provideConnectionTimeoutProvider, provideMacAddressProvider));
    }

    @Override
    public KaasDevice provideDevice() {
      return kaasDeviceImplProvider.get();
    }

    private DeviceComponentImpl(DeviceModule deviceModuleParam) {
      initialize(deviceModuleParam);
    }

    /**
     * Inner class of the device component, so the connection components it builds reach
     * device-level and client-level providers.
     */
    public final class ConnectionComponentBuilder implements ConnectionComponent.Builder {
      private ConnectionModule connectionModule;

      private ConnectionComponentBuilder() {
      }

      @Override
      public ConnectionComponent build() {
        // Throws IllegalStateException if connectionModule(...) was not called first.
        Preconditions.checkBuilderRequirement(connectionModule, ConnectionModule.class);
        return new ConnectionComponentImpl(connectionModule);
      }

      @Override
      public ConnectionComponentBuilder connectionModule(ConnectionModule connectionModule) {
        this.connectionModule = Objects.requireNonNull(connectionModule);
        return this;
      }
    }

    /**
     * Keeps connectionModule so the getters below can call the module's provide methods directly,
     * not through a Provider.
     */
    public final class ConnectionComponentImpl implements ConnectionComponent {
      private final ConnectionModule connectionModule;

      private Provider<RxBleConnection> provideRxBleConnectionProvider;

      private Provider<Integer> provideMaxMtuSizeProvider;

      private Provider<SegProtocolImpl> segProtocolImplProvider;

      private Provider<SegProtocol> provideSegProtocolProvider;

      private Provider<TransferOperationQueueImpl> transferOperationQueueImplProvider;

      private Provider<TransferOperationQueue> provideTransferOperationQueueProvider;

      private Provider<OperationsProviderImpl> operationsProviderImplProvider;

      private Provider<OperationsProvider> provideOperationsProvider;

      private Provider<TransferServiceImpl> transferServiceImplProvider;

      private ConnectionComponentImpl(ConnectionModule connectionModuleParam) {
        this.connectionModule = connectionModuleParam;
        initialize(connectionModuleParam);
      }

      /**
       * Builds a new AuthServiceImpl on every call, so each connection object created below gets
       * its own auth service.
       */
      private AuthService getAuthService() {
        return ConnectionModule_ProvideAuthServiceFactory.provideAuthService(connectionModule, getAuthServiceImpl());
      }

      private AuthServiceImpl getAuthServiceImpl() {
        return new AuthServiceImpl(ConnectionModule_ProvideRxBleConnectionFactory.provideRxBleConnection(connectionModule));
      }

      /**
       * Goes through the cached TransferServiceImpl, so rabbitBleConnection() and
       * rckTwoBleConnection() on the same component share one transfer service.
       */
      private TransferService getTransferService() {
        return ConnectionModule_ProvideTransferServiceFactory.provideTransferService(connectionModule, transferServiceImplProvider.get());
      }

      /**
       * Like the auth service, a new VehicleDataServiceImpl is built on each call.
       */
      private VehicleDataService getVehicleDataService() {
        return ConnectionModule_ProvideVehicleDataServiceFactory.provideVehicleDataService(connectionModule, getVehicleDataServiceImpl());
      }

      private VehicleDataServiceImpl getVehicleDataServiceImpl() {
        return new VehicleDataServiceImpl(ConnectionModule_ProvideRxBleConnectionFactory.provideRxBleConnection(connectionModule));
      }

      /**
       * Each connection getter returns a new instance per call and reads the RxBleConnection from
       * the module at that moment.
       */
      @Override
      public MouseBleConnection mouseBleConnection() {
        return new MouseBleConnection(ConnectionModule_ProvideRxBleConnectionFactory.provideRxBleConnection(connectionModule));
      }

      @Override
      public RabbitBleConnection rabbitBleConnection() {
        // The only getter that wires all three rabbit services; rckTwoBleConnection below omits
        // the vehicle data service.
        return new RabbitBleConnection(ConnectionModule_ProvideRxBleConnectionFactory.provideRxBleConnection(connectionModule), getAuthService(), getTransferService(), getVehicleDataService());
      }

      @Override
      public RckBleConnection rckBleConnection() {
        return new RckBleConnection(ConnectionModule_ProvideRxBleConnectionFactory.provideRxBleConnection(connectionModule));
      }

      @Override
      public RckTwoBleConnection rckTwoBleConnection() {
        return new RckTwoBleConnection(ConnectionModule_ProvideRxBleConnectionFactory.provideRxBleConnection(connectionModule), getAuthService(), getTransferService());
      }

      /**
       * Providers are assigned in dependency order, since each factory captures the providers
       * passed to it, which must already be set.
       */
      private void initialize(final ConnectionModule connectionModuleParam) {
        // Used only by the SegProtocolImpl factory; the getters above call the module's static
        // provide method instead.
        this.provideRxBleConnectionProvider = ConnectionModule_ProvideRxBleConnectionFactory.create(connectionModuleParam);
        this.provideMaxMtuSizeProvider = ConnectionModule_ProvideMaxMtuSizeFactory.create(connectionModuleParam);
        // One SegProtocolImpl per connection component, built with the connection and the module's
        // maximum MTU size.
        this.segProtocolImplProvider = DoubleCheck.provider(SegProtocolImpl_Factory.create(provideRxBleConnectionProvider, provideMaxMtuSizeProvider));
        this.provideSegProtocolProvider = ConnectionModule_ProvideSegProtocolFactory.create(connectionModuleParam, segProtocolImplProvider);
        // Cached per connection, but its executor and scheduler come from the client component, so
        // queues of different connections run on the same shared threads.
        this.transferOperationQueueImplProvider = DoubleCheck.provider(TransferOperationQueueImpl_Factory.create(provideConnectionQueueExecutorServiceProvider, provideBluetoothInteractionSchedulerProvider));
        this.provideTransferOperationQueueProvider = ConnectionModule_ProvideTransferOperationQueueFactory.create(connectionModuleParam, transferOperationQueueImplProvider);
        // Not cached itself, yet its only consumer here is the cached TransferServiceImpl, whose
        // factory runs once, so in practice one instance is made per connection.
        this.operationsProviderImplProvider = OperationsProviderImpl_Factory.create(provideSegProtocolProvider);
        this.provideOperationsProvider = ConnectionModule_ProvideOperationsProviderFactory.create(connectionModuleParam, operationsProviderImplProvider);
        // Cached per connection, combining the segment protocol, operation queue and operations
        // provider.
        this.transferServiceImplProvider = DoubleCheck.provider(TransferServiceImpl_Factory.create(provideSegProtocolProvider, provideTransferOperationQueueProvider, provideOperationsProvider));
      }
    }
  }

  /**
   * Inner class of the client component, which is how the device components it builds reach
   * client-level providers.
   */
  public final class DeviceComponentBuilder implements DeviceComponent.Builder {
    private DeviceModule deviceModule;

    private DeviceComponentBuilder() {
    }

    @Override
    public DeviceComponent build() {
      // Fails with IllegalStateException when deviceModule(...) was not called before build().
      Preconditions.checkBuilderRequirement(deviceModule, DeviceModule.class);
      return new DeviceComponentImpl(deviceModule);
    }

    @Override
    public DeviceComponentBuilder deviceModule(DeviceModule deviceModule) {
      this.deviceModule = Objects.requireNonNull(deviceModule);
      return this;
    }
  }
}
