/*
 * Adapts the two static loggers of VehicleDataInterceptor to RxJava's Consumer, so they can be
 * handed to subscribe or doOn callbacks. The operation they report against is fixed when the
 * consumer is built.
 */
package consumers;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataOperation;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.interceptor.VehicleDataInterceptor;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;

import io.reactivex.functions.Consumer;

/**
 * The vehicle-data log consumers VehicleDataInterceptor hands out, bound to an operation; kind 0
 * logs an error, kind 1 a decoded response.
 */
@SuppressWarnings("rawtypes")
public final class OperationLogConsumer implements Consumer {
    private final VehicleDataOperation type;
    private final int kind;

    public OperationLogConsumer(VehicleDataOperation type, int kind) {
        this.type = type;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        // Any kind other than 0 takes the response branch, so the value must then be a
        // VehicleDataResponse or the cast throws ClassCastException.
        if (kind == 0) {
            VehicleDataInterceptor.logError(type, (Throwable) value);
        } else {
            VehicleDataInterceptor.logResponse(type, (VehicleDataResponse) value);
        }
    }
}
