/*
 * Builds RxJava Consumer callbacks and static helpers that write vehicle-data traffic to the Plop
 * logger, each message tagged "[VDS]" with the operation's name. Raw request and response bytes
 * are logged as hex, parsed responses through their toString, and errors with the Throwable passed
 * as the first argument. The public log methods only forward to the matching private detail
 * methods.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.interceptor;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.ConsumerDispatcher;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataOperation;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.logging.Plop;

import io.reactivex.functions.Consumer;

import consumers.OperationLogConsumer;

public final class VehicleDataInterceptor {
    /**
     * Returns whatever ConsumerDispatcher.handleVehicleData holds when this is called rather than
     * building a new consumer.
     */
    public static Consumer<DiscoverVehicleDataResponse> logDiscoverForDebug() {
        return ConsumerDispatcher.handleVehicleData;
    }

    /**
     * Both this and logResponseForDebug build an OperationLogConsumer for the given operation;
     * only the second constructor argument, 0 here and 1 for responses, tells the two apart.
     */
    public static Consumer<Throwable> logErrorForDebug(VehicleDataOperation type) {
        return new OperationLogConsumer(type, 0);
    }

    public static Consumer<VehicleDataResponse> logResponseForDebug(VehicleDataOperation type) {
        return new OperationLogConsumer(type, 1);
    }

    /**
     * The request flag is captured when the consumer is built, so every byte array it later
     * receives takes the same branch, logged either as a request or as a raw response.
     */
    public static Consumer<byte[]> logProtocolForDebug(VehicleDataOperation type, boolean request) {
        return response -> {
            if (request) {
                logRequest(type, response);
            } else {
                logRawResponse(type, response);
            }
        };
    }

    private static void logRawResponse(VehicleDataOperation operation, byte[] rawResult) {
        Plop.v("[VDS] Response for %s: %s", operation.name(), Utils.byteArrayToHexString(rawResult));
    }

    private static void logRequest(VehicleDataOperation operation, byte[] rawResult) {
        Plop.v("[VDS] Request for %s: %s", operation.name(), Utils.byteArrayToHexString(rawResult));
    }

    private static void logErrorDetails(VehicleDataOperation operation, Throwable response) {
        Plop.e(response, "[VDS] Error for %s: ", operation.name());
    }

    private static void logResponseDetails(VehicleDataOperation operation, VehicleDataResponse response) {
        Plop.i("[VDS] Response for %s: %s", operation.name(), response.toString());
    }

    private static void logDiscoverDetails(DiscoverVehicleDataResponse response) {
        Plop.i("[VDS] Response for DISCOVER: %s", response.toString());
    }

    public static void logError(VehicleDataOperation operation, Throwable response) {
        logErrorDetails(operation, response);
    }

    public static void logResponse(VehicleDataOperation operation, VehicleDataResponse response) {
        logResponseDetails(operation, response);
    }

    public static void logDiscover(DiscoverVehicleDataResponse response) {
        logDiscoverDetails(response);
    }
}
