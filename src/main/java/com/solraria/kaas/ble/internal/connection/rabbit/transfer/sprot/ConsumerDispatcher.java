package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.interceptor.VehicleDataInterceptor;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;

import io.reactivex.functions.Consumer;

/**
 * One Consumer class for many callbacks: index selects the target in accept. Each shared constant
 * holds only its index, so it can be reused across subscriptions.
 */
public final class ConsumerDispatcher
implements Consumer {
    public static final ConsumerDispatcher ignoreNotification = new ConsumerDispatcher(0);
    public static final ConsumerDispatcher onRequestError = new ConsumerDispatcher(1);
    public static final ConsumerDispatcher handleVehicleData = new ConsumerDispatcher(2);
    /**
     * Must match a case in accept; index 0 is the default branch. The arms 3..29 of the other owners
     * (repository data handler, TLS/Desfire channel callbacks, KAAS, library callables) are left out
     * until their owners' classes are in the build.
     */
    public final int index;

    public ConsumerDispatcher(int n) {
        this.index = n;
    }

    @Override
    public final void accept(Object object) {
        // Each branch casts the item to the type its target expects; an item of another type
        // throws ClassCastException inside the stream.
        switch (this.index) {
            case 2: {
                VehicleDataInterceptor.logDiscover((DiscoverVehicleDataResponse)object);
                return;
            }
            // Cases 1 and 0 are used by writeRequest. Both end in methods with empty bodies, so
            // request writes and their errors are ignored.
            case 1: {
                SegProtocolImpl.onRequestWriteError((Throwable)object);
                return;
            }
            default: {
                SegProtocolImpl.onRequestWritten((byte[])object);
                return;
            }
        }
    }
}
