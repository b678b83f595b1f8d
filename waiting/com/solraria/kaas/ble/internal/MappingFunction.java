/*
 * Three stateless RxJava mapping functions, chosen by kind. They map discovered services to the
 * device type from detectDeviceType, a connection state to the value from mapRxState, and a
 * connection to the result of createPriorityObservable. Results are exposed only as Object, so the
 * stream's types depend on what each callback returns.
 */
package com.solraria.kaas.ble.internal;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import io.reactivex.functions.Function;

/**
 * Stateless function forwarding to the callback selected by {@code kind}.
 */
public final class MappingFunction implements Function {
    public static final MappingFunction SERVICES_MAPPER = new MappingFunction(0);
    public static final MappingFunction STATE_MAPPER = new MappingFunction(1);
    public static final MappingFunction CONNECTION_MAPPER = new MappingFunction(2);
    public final int kind;

    public MappingFunction(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return KaasDeviceImpl$1.detectDeviceType((RxBleDeviceServices) obj);
            case 1:
                return KaasDeviceImpl.mapRxState((RxBleConnection.RxBleConnectionState) obj);
            // Kind 2 and any unlisted kind fall through to this branch.
            default:
                return KaasDeviceImpl.createPriorityObservable((RxBleConnection) obj);
        }
    }
}
