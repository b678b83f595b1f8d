/*
 * An RxJava Function that maps values emitted by reactive streams into the results that library
 * use cases return, with one shared instance per mapping exposed as a constant. Each constant
 * stores an integer index fixed at construction, and apply switches on that index, casts the
 * untyped input to what that arm expects, and hands it to a use-case helper or a device accessor.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.library.usecase.BluetoothStateChangedUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateChangedUseCase;
import com.solraria.kaas.library.usecase.GetVirtualKeysUseCase;
import com.solraria.kaas.library.usecase.SelectVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.UseCase;

import io.reactivex.functions.Function;

import java.util.List;

public final class ResultMapper implements Function {

    /**
     * Each constant carries only its final index, so one instance can serve every stream that
     * needs that mapping.
     */
    public static final ResultMapper SESSION_CLOSED_FLOWABLE = new ResultMapper(2);
    public static final ResultMapper SESSION_CLOSED_SINGLE = new ResultMapper(3);
    public static final ResultMapper BLE_STATE = new ResultMapper(8);
    public static final ResultMapper VIRTUAL_KEYS_LIST = new ResultMapper(9);
    public static final ResultMapper SESSION_ERROR = new ResultMapper(10);
    public static final ResultMapper SESSION_LIST = new ResultMapper(11);
    public static final ResultMapper CONNECTION_STATE = new ResultMapper(13);
    public static final ResultMapper SCAN_DEVICE = new ResultMapper(14);
    public static final ResultMapper DEVICE_STATE_STREAM = new ResultMapper(15);
    /**
     * Only the arms whose targets are in the build are here (2, 3, 8..11, 13..15). Arms 0, 1, 4..7 and 12 map
     * through use-case helpers (session token, connect, scan, revocation) that wait outside the build.
     */
    public final int i;

    /**
     * Any int is accepted here; an index with no matching case only fails later, when apply runs
     * and throws IllegalStateException.
     */
    public ResultMapper(int i) {

        this.i = i;
    }

    // Dispatches to the mapping chosen by the constant's index
    @Override
    public final Object apply(Object obj) throws Exception {
        // Each arm casts the input to its expected type, so a value of another type makes apply
        // throw ClassCastException, which RxJava delivers as an error on the stream.
        switch (this.i) {
            case 2:
                return UseCase.sessionClosedFlowable((Boolean) obj);
            case 3:
                return UseCase.sessionClosedSingle((Boolean) obj);
            case 8:
                KaasBleClient.State state = (KaasBleClient.State) obj;
                return BluetoothStateChangedUseCase.toBluetoothStateUnchecked(state);
            case 9:
                return SelectVirtualKeyUseCase.firstKeyUnchecked((List) obj);
            case 10:
                // Index 10 takes the Throwable itself, so this arm suits an error-handling
                // operator rather than a value mapper.
                return GetVirtualKeysUseCase.callEmptyKeyOnError((Throwable) obj);
            case 11:
                return GetVirtualKeysUseCase.callAsIterable((List) obj);
            case 13:
                return ConnectionStateChangedUseCase.toPublicStateUnchecked((KaasBleConnection.BleConnectionState) obj);
            case 14:
                // Index 14 unwraps the device carried by a scan result.
                KaasScanResult scanResult2 = (KaasScanResult) obj;
                return scanResult2.getKaasDevice();
            case 15:
                // This branch returns the device's connection-state stream itself rather
                // than a mapped value.
                KaasDevice kaasDevice = (KaasDevice) obj;
                return kaasDevice.observeConnectionStateChanges();
            default:
                // For example, new ResultMapper(5).apply(x) ends here, since 5 has no case in this
                // switch.
                throw new IllegalStateException("Unknown index " + i);
        }
    }
}
