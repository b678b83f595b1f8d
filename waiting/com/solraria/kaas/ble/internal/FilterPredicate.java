/*
 * Two stateless RxJava predicates. Kind 0 tests a Throwable through
 * KaasDeviceImpl$1.isUnknownDeviceError, and any other kind tests an RxBleConnectionState through
 * KaasDeviceImpl.isNotConnected.
 */
package com.solraria.kaas.ble.internal;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.functions.Predicate;

/**
 * Stateless predicate forwarding to the callback selected by {@code kind}.
 */
public final class FilterPredicate implements Predicate {
    public static final FilterPredicate ERROR_FILTER = new FilterPredicate(0);
    public static final FilterPredicate STATE_FILTER = new FilterPredicate(1);
    public final int kind;

    public FilterPredicate(int i) {
        this.kind = i;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return KaasDeviceImpl$1.isUnknownDeviceError((Throwable) obj);
            default:
                return KaasDeviceImpl.isNotConnected((RxBleConnection.RxBleConnectionState) obj);
        }
    }
}
