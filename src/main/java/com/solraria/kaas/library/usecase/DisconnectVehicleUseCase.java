/*
 * Disconnects the box of the selected virtual key when the BLE client knows that device and it is
 * connected. The open-session check runs when the stream is built. After that the selected key is
 * resolved and the device is looked up by the key's Bluetooth name.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.library.e.AppPreferences;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.exception.SessionClosedException;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

/**
 * A use case - to disconnect device
 * A user wants to disconnect from device, a low level request is made to do that
 */
public class DisconnectVehicleUseCase extends UseCase<Boolean, Object> {

    private final com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeySource;
    private final AppPreferences sessionState;
    private final KaasBleClient bleClient;

    @Inject
    public DisconnectVehicleUseCase(
            com.solraria.kaas.library.executor.ThreadExecutor executor,
            AppPreferences sessionState,
            KaasBleClient bleClient,
            com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeySource) {

        super(executor);

        this.virtualKeySource = virtualKeySource;
        this.sessionState = sessionState;
        this.bleClient = bleClient;
    }

    @Override
    public final Single<Boolean> buildSingle(Object requestData) {

        // With a closed session, this error is what CloseSessionUseCase receives. It turns the
        // error into true and clears its caches anyway.
        if (!this.sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        return this.virtualKeySource.getSelectedVirtualKey()
                .flatMap(vk -> DisconnectVehicleUseCase.disconnectDevice(this.bleClient, vk));
    }

    /**
     * Emits true in every case that doesn't throw: an unknown device, a device already
     * disconnected, or a disconnect issued here. The result therefore does not show whether a
     * disconnect actually happened.
     */
    private static SingleSource<Boolean> disconnectDevice(KaasBleClient bleClient, VirtualKeyPrivate virtualKey) throws Exception {
        final KaasDevice device = bleClient.getKaasDevice(virtualKey.getBluetoothName());

        if (Utils.nonNull(device) && device.getConnectionState().isConnected()) {
            device.disconnect();
        }

        return Single.just(Boolean.TRUE);
    }

    @Override
    public final String getName() {
        return "DisconnectVehicle";
    }
}
