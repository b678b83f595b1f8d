/*
 * Streams Bluetooth state changes from the BLE client as SDK BluetoothState values, but only while
 * the SDK session is open. The open flag is read once, when the stream is built. If the session is
 * closed, the returned stream fails with SessionClosedException instead of throwing. The static
 * mappers translate each listed client state one to one and reject any other.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.a.ResultMapper;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.Flowable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableError;

import javax.inject.Inject;

public class BluetoothStateChangedUseCase extends UseCase<BluetoothState, Object> {

    private final AppPreferences sessionState;
    private final KaasBleClient bleClient;

    @Inject
    public BluetoothStateChangedUseCase
    (
        ThreadExecutor mainScheduler,
        AppPreferences sessionState,
        KaasBleClient bleClient
    ) {
        super(mainScheduler);
        this.sessionState = sessionState;
        this.bleClient = bleClient;
    }

    @Override
    public final String getName() {
        return "BluetoothStateChanged";
    }

    @Override
    public final Flowable<BluetoothState> buildFlowable(Object noParams) {
        // Nothing in the stream reads this flag again, so closing the session later does not end a
        // stream that was already built.
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
            // The exception reaches the subscriber as an error signal on subscribe, so callers
            // handle it in their error path.
            return new FlowableError<>(Functions.justCallable(exception));
        }

        return bleClient
            .observeStateChanges()
            .map(ResultMapper.BLE_STATE);
    }

    private static BluetoothState toBluetoothState(KaasBleClient.State bleClientState) throws Exception {
        switch (bleClientState) {
            case READY: return BluetoothState.READY;
            case BLUETOOTH_NOT_ENABLED: return BluetoothState.BLUETOOTH_NOT_ENABLED;
            case BLUETOOTH_NOT_AVAILABLE: return BluetoothState.BLUETOOTH_NOT_AVAILABLE;
            case LOCATION_PERMISSION_NOT_GRANTED: return BluetoothState.LOCATION_PERMISSION_NOT_GRANTED;
            case LOCATION_SERVICES_NOT_ENABLED: return BluetoothState.LOCATION_SERVICES_NOT_ENABLED;
            // A null state fails before this, with a NullPointerException from the switch on the
            // enum.
            default: throw new UnsupportedOperationException(String.format("State %s not handled", bleClientState));
        }
    }

    /**
     * Has no throws clause, so it can be called where checked exceptions cannot be declared.
     */
    public static BluetoothState toBluetoothStateUnchecked(KaasBleClient.State bleClientState) {
        try {
            return toBluetoothState(bleClientState);
        } catch (Throwable undeclared$) {
            // The original throwable reaches the caller unchanged, not wrapped. The throw only
            // satisfies the compiler, since rethrow$ never returns.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
