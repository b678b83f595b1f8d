/*
 * Streams the BLE connection state of the selected virtual key's box as the public
 * BleConnectionState, for an open session. It takes the selected key and looks up the device by
 * the key's Bluetooth name. A known device's state changes are followed directly. When the client
 * doesn't know the device yet, it is scanned for first and the scanned device is followed. Each
 * internal state is mapped to the public enum at the end of the chain.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.Utils;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.a.ResultMapper;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Flowable;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public class ConnectionStateChangedUseCase extends UseCase<BleConnectionState, Object> {
  private final AppPreferences sessionState;

  private final com.solraria.kaas.library.internal.SelectedVirtualKeyProvider connectionProvider;

  private final KaasBleClient bleClient;

  @Inject
  public ConnectionStateChangedUseCase(com.solraria.kaas.library.executor.ThreadExecutor executor,
      AppPreferences sessionState,
      com.solraria.kaas.library.internal.SelectedVirtualKeyProvider connectionProvider,
      KaasBleClient bleClient) {
    super(executor);
    this.sessionState = sessionState;
    this.connectionProvider = connectionProvider;
    this.bleClient = bleClient;
  }

  /**
   * Maps by constant name, so the internal and public enums must keep the same names. A name
   * missing from the public enum makes valueOf throw IllegalArgumentException.
   */
  private static BleConnectionState toPublicState(KaasBleConnection.BleConnectionState bleConnectionState) throws Exception {
    return BleConnectionState.valueOf(bleConnectionState.name());
  }

  @Override
  public final Flowable<BleConnectionState> buildFlowable(Object input) {
    // The session flag is read when buildFlowable is called, not when the returned Flowable is
    // subscribed.
    if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
      final SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
      return Flowable.error(exception);
    }
    return connectionProvider.getSelectedVirtualKey()
        .toFlowable()
        .flatMap(this::resolvePublisher)
        .map(ResultMapper.CONNECTION_STATE);
  }

  /**
   * A known device is used as it is, even when disconnected; only a missing one triggers a scan.
   * The scan's Single is turned into a one-item Flowable and flattened into that device's state
   * stream.
   */
  private Publisher resolvePublisher(VirtualKeyPrivate vkp) throws Exception {
    final KaasDevice connectedKaasDevice = bleClient.getKaasDevice(vkp.getBluetoothName());
    // Without a known device, scan for it first and then follow its state changes
    return Utils.isNull(connectedKaasDevice)
        ? bleClient.scanKaasDevice(vkp.getBluetoothName())
            .toFlowable()
            .map(ResultMapper.SCAN_DEVICE)
            .flatMap(ResultMapper.DEVICE_STATE_STREAM)
        : connectedKaasDevice.observeConnectionStateChanges();
  }

  /**
   * Entry point for function objects; checked exceptions are rethrown unchanged.
   */
  public static BleConnectionState toPublicStateUnchecked(KaasBleConnection.BleConnectionState state) {
    try {
      return toPublicState(state);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Entry point for function objects; checked exceptions are rethrown unchanged.
   */
  public static Publisher resolvePublisherUnchecked(ConnectionStateChangedUseCase observer, VirtualKeyPrivate vkp) {
    try {
      return observer.resolvePublisher(vkp);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public final String getName() {
    return "ConnectionStateChanged";
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
