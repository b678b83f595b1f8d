/*
 * Answers whether the selected virtual key's box has a live BLE connection, for an open session
 * only. The key's Bluetooth name is looked up in the BLE client and the device's connection state
 * is read. With a closed session the Single fails with SessionClosedException instead.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.Utils;

import com.solraria.kaas.library.e.AppPreferences;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.exception.SessionClosedException;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleError;

import javax.inject.Inject;

public class IsConnectedUseCase extends UseCase<Boolean, Object> {
    private final com.solraria.kaas.library.internal.SelectedVirtualKeyProvider internalCallable;
    private final KaasBleClient bleClient;
    private final AppPreferences sessionState;

    @Inject
    public IsConnectedUseCase(com.solraria.kaas.library.executor.ThreadExecutor scheduler,
                                  AppPreferences sessionState,
                                  com.solraria.kaas.library.internal.SelectedVirtualKeyProvider internalCallable,
                                  KaasBleClient bleClient) {
        super(scheduler);
        this.sessionState = sessionState;
        this.internalCallable = internalCallable;
        this.bleClient = bleClient;
    }

    /**
     * A device the client has never seen counts as not connected rather than as an error. For
     * example, before the first scan this returns false.
     */
    private Boolean checkConnected(VirtualKeyPrivate vkp) {
        KaasDevice kaasDevice = bleClient.getKaasDevice(vkp.getBluetoothName());
        if (Utils.nonNull(kaasDevice)) {
            return kaasDevice.getConnectionState().isConnected();
        }
        return false;
    }

    @Override
    public final Single<Boolean> buildSingle(Object o) {
        // The session flag is read when the Single is built. The device lookup runs only once the
        // selected key is emitted, and it runs again on each subscription.
        if (sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            return internalCallable.getSelectedVirtualKey()
                    .map(new Function<VirtualKeyPrivate, Boolean>() {
                        @Override
                        public Boolean apply(VirtualKeyPrivate vkp) throws Exception {
                            return checkConnected(vkp);
                        }
                    });
        } else {
            SessionClosedException e = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
            return new SingleError<>(Functions.justCallable(e));
        }
    }

    @Override
    public final String getName() {
        return "ConnectionState";
    }
}
