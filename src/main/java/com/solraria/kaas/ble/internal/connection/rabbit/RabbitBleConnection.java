/*
 * Wraps an RxBleConnection for the Rabbit device type and exposes the auth, transfer and
 * vehicle-data services passed to the constructor. Building an instance immediately subscribes to
 * notifications on three receive characteristics and merges them. Each payload is tagged with its
 * characteristic UUID and passed to a static consumer that only logs it. The subscription's
 * Disposable lives as long as the object and is disposed in finalize.
 */
package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.UUID;

import javax.inject.Inject;

public class RabbitBleConnection implements KaasBleConnection {

  /**
   * Static method references held as constants, so the subscribe call needs no per-instance
   * lambdas; neither consumer reads instance state.
   */
  private static final Consumer<BleNotification> NOTIFICATION_CONSUMER = RabbitBleConnection::onNotification;
  private static final Consumer<Throwable> ERROR_CONSUMER = RabbitBleConnection::onError;

  private final AuthService authService;
  private final Disposable notificationDisposable;
  private final TransferService transferService;
  private final VehicleDataService vehicleDataService;

  @Inject
  public RabbitBleConnection(RxBleConnection rxBleConnection,
                             AuthService authService,
                             TransferService transferService,
                             VehicleDataService vehicleDataService) {
    this.authService = authService;
    this.vehicleDataService = vehicleDataService;
    this.transferService = transferService;
    // Subscribing here means notifications start flowing as soon as the instance exists, with no
    // separate start call.
    this.notificationDisposable = registerForNotifications(rxBleConnection);
  }

  /**
   * Gives a readable label for the three known UUIDs and otherwise logs the raw UUID through its
   * toString form.
   */
  private static void logNotification(BleNotification bleNotification) {
    if (KaasBleProfile.Rabbit.VehicleDataService.VDS_RX_CHARACTERISTIC_UUID.equals(bleNotification.uuid)) {
      Plop.d("[BLE][Notification] Got notification from VDS_RX_CHARACTERISTIC_UUID");
    } else if (KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_RX_CHARACTERISTIC_UUID.equals(bleNotification.uuid)) {
      Plop.d("[BLE][Notification] Got notification from TFS_FILE_RX_CHARACTERISTIC_UUID");
    } else if (KaasBleProfile.Rabbit.SecureChannelService.SCS_AUTH_RX_CHARACTERISTIC_UUID.equals(bleNotification.uuid)) {
      Plop.d("[BLE][Notification] Got notification from SCS_AUTH_RX_CHARACTERISTIC_UUID");
    } else {
      Plop.d("[BLE][Notification] Got notification from %s", bleNotification.uuid.toString());
    }
  }

  // Errors on the notification stream are deliberately ignored.
  private static void handleError(Throwable throwable) {
  }

  private Disposable registerForNotifications(RxBleConnection rxBleConnection) {
    // setupNotification emits an inner Observable once notifications are enabled, and flatMap
    // flattens it to the payload byte arrays. The map then attaches the UUID, because the bytes
    // alone do not say which characteristic sent them.
    Observable<BleNotification> vdsNotificationObservable = rxBleConnection.setupNotification(KaasBleProfile.Rabbit.VehicleDataService.VDS_RX_CHARACTERISTIC_UUID)
        .flatMap(observable -> observable)
        .map(toBleNotification(KaasBleProfile.Rabbit.VehicleDataService.VDS_RX_CHARACTERISTIC_UUID));

    Observable<BleNotification> tfsNotificationObservable = rxBleConnection.setupNotification(KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_RX_CHARACTERISTIC_UUID)
        .flatMap(observable -> observable)
        .map(toBleNotification(KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_RX_CHARACTERISTIC_UUID));

    Observable<BleNotification> scsNotificationObservable = rxBleConnection.setupNotification(KaasBleProfile.Rabbit.SecureChannelService.SCS_AUTH_RX_CHARACTERISTIC_UUID)
        .flatMap(observable -> observable)
        .map(toBleNotification(KaasBleProfile.Rabbit.SecureChannelService.SCS_AUTH_RX_CHARACTERISTIC_UUID));

    // merge interleaves the three streams in arrival order; an error from any one of them ends the
    // whole merged subscription, so the other two stop being logged.
    return Observable.merge(vdsNotificationObservable, tfsNotificationObservable, scsNotificationObservable)
        .subscribe(NOTIFICATION_CONSUMER, ERROR_CONSUMER);
  }

  /**
   * Returns a closure that captures the UUID, so each stream gets its own mapper that pairs that
   * UUID with every payload.
   */
  private static Function<byte[], BleNotification> toBleNotification(UUID characteristicUuid) {
    return bytes -> new BleNotification(characteristicUuid, bytes);
  }

  private static void onNotification(BleNotification bleNotification) {
    logNotification(bleNotification);
  }

  private static void onError(Throwable throwable) {
    handleError(throwable);
  }

  @Override
  public void finalize() throws Throwable {
    Plop.d("[BLE] Connection instance is being destroyed");
    // The notification subscription is released only here, when the garbage collector finalizes
    // this object.
    notificationDisposable.dispose();
    super.finalize();
  }

  public AuthService getAuthService() {
    return authService;
  }

  public TransferService getTransferService() {
    return transferService;
  }

  @Override
  public KaasDevice.Type getType() {
    return KaasDevice.Type.Rabbit;
  }

  public VehicleDataService getVehicleDataService() {
    return vehicleDataService;
  }

  /**
   * Pairs the sending characteristic's UUID with its raw payload; the byte array reference is
   * stored as given.
   */
  public static class BleNotification {

    public final byte[] data;
    public final UUID uuid;

    public BleNotification(UUID uuid, byte[] data) {
      this.uuid = uuid;
      this.data = data;
    }
  }
}
