/*
 * Holds one connection to an RCK two device. The constructor subscribes to notifications on two
 * receive characteristics, one for file transfer and one for authentication, and keeps that
 * subscription until the object is finalized. The bytes of each notification are paired with the
 * UUID of the characteristic they came from, then passed through DispatchConsumer to
 * onNotification, which only logs which characteristic sent them. The auth and transfer services
 * are stored as given and handed out through getters.
 */
package com.solraria.kaas.ble.internal.connection.rcktwo;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.ResultMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.UUID;

import javax.inject.Inject;

public class RckTwoBleConnection implements KaasBleConnection {
    private final AuthService authService;
    private final Disposable notificationDisposable;
    private final TransferService transferService;

    @Inject
    public RckTwoBleConnection(RxBleConnection bleConnection, AuthService authService, TransferService transferService) {
        this.authService = authService;
        this.transferService = transferService;
        // The subscription starts inside the constructor, so notifications begin arriving as soon
        // as the object is built.
        this.notificationDisposable = registerForNotifications(bleConnection);
    }

    private Disposable registerForNotifications(RxBleConnection bleConnection) {
        UUID uuid = KaasBleProfile.RckTwo.TransferFileService.TFS_FILE_RX_CHARACTERISTIC_UUID;
        // Each byte array first goes through the ResultMapper step for the transfer source, then
        // is tagged with this characteristic's UUID so the handler can tell the two streams apart.
        Observable tfsObservable = bleConnection.setupNotification(uuid).flatMap(ResultMapper.RCK_TWO_WRAP_TRANSFER_SOURCE).map(toBleNotification(uuid));
        UUID authUuid = KaasBleProfile.RckTwo.SecureChannelService.SCS_AUTH_RX_CHARACTERISTIC_UUID;
        // Observable.merge subscribes to the TFS and auth streams at the same time. An
        // error in the TFS stream ends both.
        return Observable.merge(tfsObservable, bleConnection.setupNotification(authUuid).flatMap(ResultMapper.RCK_TWO_WRAP_AUTH_SOURCE).map(toBleNotification(authUuid))).subscribe(DispatchConsumer.notificationConsumer, DispatchConsumer.errorConsumer);
    }

    /**
     * Captures the UUID in the returned function, so every array from one stream is wrapped with
     * the same UUID.
     */
    private static Function<byte[], BleNotification> toBleNotification(final UUID uuid) {
        return new Function<byte[], BleNotification>() {
            public BleNotification createNotification(UUID notificationUuid, byte[] data) throws Exception {
                return new BleNotification(notificationUuid, data);
            }

            @Override
            public BleNotification apply(byte[] bytes) throws Exception {
                return createNotification(uuid, bytes);
            }
        };
    }

    public static void onNotification(BleNotification bleNotification) {
        // The payload in data is not read here; a notification whose UUID matches neither
        // characteristic is dropped without a log line.
        if (KaasBleProfile.RckTwo.TransferFileService.TFS_FILE_RX_CHARACTERISTIC_UUID.equals(bleNotification.uuid)) {
            Plop.d("[BLE][Notification] Got availableResourceForReading from TFS_FILE_RX_CHARACTERISTIC_UUID");
        } else if (KaasBleProfile.RckTwo.SecureChannelService.SCS_AUTH_RX_CHARACTERISTIC_UUID.equals(bleNotification.uuid)) {
            Plop.d("[BLE][Notification] Got availableResourceForReading from SCS_AUTH_RX_CHARACTERISTIC_UUID");
        }
    }

    public static class BleNotification {
        public final byte[] data;
        public final UUID uuid;

        public BleNotification(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    // Notification errors are deliberately ignored.
    public static void handleError(Throwable throwable) {
    }

    /**
     * Returns the given stream unchanged, so wrapping adds no step of its own.
     */
    public static ObservableSource wrapTransferSource(Observable observable) {
        return observable;
    }

    public static ObservableSource wrapAuthSource(Observable observable) {
        return observable;
    }

    /**
     * The notification subscription is disposed here, so it stays open until the garbage collector
     * finalizes this instance.
     */
    @Override
    public void finalize() throws Throwable {
        Plop.d("[BLE] Connection instance is being destroyed");
        this.notificationDisposable.dispose();
        super.finalize();
    }

    @Override
    public KaasDevice.Type getType() {
        return KaasDevice.Type.RemoteCloudKeyGenTwo;
    }

    public AuthService getAuthService() {
        return this.authService;
    }

    public TransferService getTransferService() {
        return this.transferService;
    }
}
