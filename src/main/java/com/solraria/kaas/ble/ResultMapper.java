package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;
import com.polidea.rxandroidble2.RxBleClient;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * One Function class serves many pipelines: each constant fixes index, and apply dispatches on it.
 * The input must have the type its case casts to, or apply throws ClassCastException.
 */
public final class ResultMapper implements Function {
    public static final ResultMapper STATE_MAPPER = new ResultMapper(0);
    public static final ResultMapper TRANSFER_TO_RESPONSE = new ResultMapper(5);
    public static final ResultMapper RCK_TWO_WRAP_TRANSFER_SOURCE = new ResultMapper(7);
    public static final ResultMapper RCK_TWO_WRAP_AUTH_SOURCE = new ResultMapper(8);
    /**
     * Only the BLE arms whose targets are in the build are here (0, 5, 7, 8). The pass-through arms
     * 1..4 and 6 name members the Rabbit connection, auth service and SPROT mapper do not have, and
     * the repository arms 9..29 wait for their classes.
     */
    public final int index;

    @Override
    public final Object apply(Object obj) {
        switch (index) {
            case 0:
                // observeStateChanges uses this case to turn RxBleClient.State into State.
                return KaasBleClientImpl.stateMapper((RxBleClient.State) obj);
            case 5:
                return TransferServiceImpl.toResponse((SegResponse) obj);
            case 7:
                return RckTwoBleConnection.wrapTransferSource((Observable) obj);
            case 8:
                return RckTwoBleConnection.wrapAuthSource((Observable) obj);
            default:
                throw new IllegalStateException("Unknown index " + index);
        }
    }

    public ResultMapper(int i) {
        this.index = i;
    }
}
