package com.solraria.kaas.library.a;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.library.external.ConnectionResult;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * One class serves sixteen mappings. Each constant's index picks its branch in apply, so the index
 * and the case label must stay in step.
 */
public final class ResultMapper implements Function {

    public static final ResultMapper TOKEN_FROM_LIST = new ResultMapper(0);
    public static final ResultMapper ASYNC_STATE = new ResultMapper(1);
    public static final ResultMapper ENABLED_CHECK = new ResultMapper(2);
    public static final ResultMapper DISABLED_CHECK = new ResultMapper(3);
    public static final ResultMapper CONNECTION_RESULT = new ResultMapper(4);
    public static final ResultMapper BLE_CONNECTION = new ResultMapper(5);
    public static final ResultMapper SCAN_RESULT_KEY = new ResultMapper(6);
    public static final ResultMapper SCAN_ERROR = new ResultMapper(7);
    public static final ResultMapper BLE_STATE = new ResultMapper(8);
    public static final ResultMapper VIRTUAL_KEYS_LIST = new ResultMapper(9);
    public static final ResultMapper SESSION_ERROR = new ResultMapper(10);
    public static final ResultMapper SESSION_LIST = new ResultMapper(11);
    public static final ResultMapper REVOCATION_RESULT = new ResultMapper(12);
    public static final ResultMapper CONNECTION_STATE = new ResultMapper(13);
    public static final ResultMapper SCAN_DEVICE = new ResultMapper(14);
    public static final ResultMapper DEVICE_STATE_STREAM = new ResultMapper(15);
    /**
     * Indexes 0 to 14 have their own case. Index 15 and any other value fall to the default
     * branch.
     */
    public final int i;

    /**
     * The constructor is public, so an instance built with an unlisted index still dispatches,
     * landing in the default branch.
     */
    public ResultMapper(int i) {

        this.i = i;
    }

    // Dispatches to the mapping chosen by the constant's index
    @Override
    public final Object apply(Object obj) {
        // Each branch casts obj to the type its mapping expects. Feeding one constant another
        // constant's input throws ClassCastException.
        switch (this.i) {
            case 0:
                return SessionTokenMapping.fromList((List) obj);
            case 1:
                // Unwraps the entry and emits only its value.
                ResultWrapper.Entry entry = (ResultWrapper.Entry) obj;
                return entry.getValue();
            case 2:
                return UseCase.checkEnabled((Boolean) obj);
            case 3:
                return UseCase.checkDisabled((Boolean) obj);
            case 4:
                return ConnectUseCase.mapResult((ConnectionResult) obj);
            case 5:
                return ConnectUseCase.mapConnection((KaasBleConnection) obj);
            case 6:
                KaasScanResult scanResult = (KaasScanResult) obj;
                return ScanUseCase.mapScanResult(scanResult);
            case 7:
                return ScanUseCase.mapError((Throwable) obj);
            case 8:
                KaasBleClient.State state = (KaasBleClient.State) obj;
                return BleStateUseCase.mapState(state);
            case 9:
                return KeyListUseCase.mapList((List) obj);
            case 10:
                return SessionUseCase.mapError((Throwable) obj);
            case 11:
                return SessionUseCase.mapList((List) obj);
            case 12:
                VirtualKeyRevocationResult result = (VirtualKeyRevocationResult) obj;
                return RevocationUseCase.mapResult(result);
            case 13:
                return ConnectionStateUseCase.mapState((KaasBleConnection.BleConnectionState) obj);
            case 14:
                KaasScanResult scanResult2 = (KaasScanResult) obj;
                // Emits only the device carried by the scan result.
                return scanResult2.getKaasDevice();
            default:
                // The default branch returns the device's connection-state stream itself rather
                // than a mapped value.
                KaasDevice kaasDevice = (KaasDevice) obj;
                return kaasDevice.observeConnectionStateChanges();
        }
    }
}
