/*
 * Per-connection dependency module that hands out the RxBleConnection it was built with, an MTU
 * size chosen from the device type, and the Rabbit service implementations bound to their
 * interfaces. Each service provide method just returns the implementation it receives, so the
 * injector builds the concrete class and callers depend only on the interface. The connection and
 * type are fixed at construction and shared by everything built from one module instance.
 */
package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.auth.AuthServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProvider;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProviderImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueue;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueueImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataServiceImpl;
import com.polidea.rxandroidble2.RxBleConnection;

import javax.inject.Named;

public class ConnectionModule
{
  private final RxBleConnection rxBleConnection;
  private final KaasDevice.Type type;

  public ConnectionModule(final RxBleConnection rxBleConnection, final KaasDevice.Type type)
  {
    this.rxBleConnection = rxBleConnection;
    this.type = type;
  }

  public RxBleConnection provideRxBleConnection()
  {
    return rxBleConnection;
  }

  /**
   * Bound under the MTU_SIZE name: Rabbit and RemoteCloudKeyGenTwo both give 244, any other type
   * falls out of the switch and throws IllegalArgumentException, and a null type makes the switch
   * throw NullPointerException.
   */
  @Named(NamedInteger.MTU_SIZE)
  public int provideMaxMtuSize()
  {
    switch (type)
    {
      case Rabbit:
      case RemoteCloudKeyGenTwo:
        return 244;
    }

    throw new IllegalArgumentException("Device not compatible");
  }

  public AuthService provideAuthService(final AuthServiceImpl authService)
  {
    return authService;
  }

  public TransferService provideTransferService(final TransferServiceImpl transferService)
  {
    return transferService;
  }

  public TransferOperationQueue provideTransferOperationQueue(final TransferOperationQueueImpl transferOperationQueue)
  {
    return transferOperationQueue;
  }

  public VehicleDataService provideVehicleDataService(final VehicleDataServiceImpl vehicleDataService)
  {
    return vehicleDataService;
  }

  public OperationsProvider provideOperationsProvider(final OperationsProviderImpl operationsProvider)
  {
    return operationsProvider;
  }

  public SegProtocol provideSegProtocol(final SegProtocolImpl segProtocol)
  {
    return segProtocol;
  }

  public class NamedInteger
  {
    public static final String MTU_SIZE = "integer_mtu_size";

    private NamedInteger()
    {
    }
  }
}
