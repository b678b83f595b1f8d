/*
 * Builds the request frames and the reactive steps that VehicleDataServiceImpl chains together. A
 * request frame is byte 1, then the operation code, then the payload encoded by the mapper. Frames
 * over 244 bytes in total are rejected before sending. Incoming frames are matched by the code at
 * index 1 and have their first two bytes removed before parsing. A subscription reply with any
 * non-zero item status fails the stream.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.exception.VehicleDataException;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper.VehicleDataMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataSubscriptionResponse;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * Helper class used to build the requests sent to the vehicle data service
 * and to process its responses.
 */
class VehicleDataUtils {

    private VehicleDataUtils() {
        // Utility class
    }

    public static byte[] buildDiscoverRequest() {
        // The discover frame is just the two header bytes with no payload, so no length check is
        // needed.
        return new byte[]{1, VehicleDataOperation.DISCOVER.getValue()};
    }

    public static byte[] buildGetRequest(VehicleDataMapper vehicleDataMapper, GetVehicleDataRequest getVehicleDataRequest) {
        byte[] data = vehicleDataMapper.transformGetVehicleDataRequest(getVehicleDataRequest);
        // The length check covers the two header bytes. For example, a 242-byte payload makes 244
        // bytes and passes, while 243 bytes makes 245 and throws. The check runs before the
        // payload is copied.
        byte[] dataToSend = new byte[2 + data.length];
        checkDataLengthIsValid(dataToSend);
        dataToSend[0] = 1;
        // forOperationCode later matches replies on this same byte.
        dataToSend[1] = VehicleDataOperation.GET_VALUES.getValue();
        System.arraycopy(data, 0, dataToSend, 2, data.length);
        return dataToSend;
    }

    public static byte[] buildSubscribeRequest(VehicleDataMapper vehicleDataMapper,
                                               SubscribeVehicleDataRequest subscribeVehicleDataRequest) {
        // Same layout as the get request, with the SUBSCRIBE code in byte 1.
        byte[] data = vehicleDataMapper.transformVehicleDataSubscriptionRequest(subscribeVehicleDataRequest);
        byte[] dataToSend = new byte[2 + data.length];
        checkDataLengthIsValid(dataToSend);
        dataToSend[0] = 1;
        dataToSend[1] = VehicleDataOperation.SUBSCRIBE.getValue();
        System.arraycopy(data, 0, dataToSend, 2, data.length);
        return dataToSend;
    }

    public static void checkDataLengthIsValid(byte[] data) {
        // The limit is inclusive: exactly 244 bytes is allowed.
        if (data.length > 244) {
            throw new VehicleDataException("Request is exceeding the max MTU size");
        }
    }

    public static Consumer<VehicleDataSubscriptionResponse> checkIfResponseIsValid() {
        // Reads each key by position and then looks up its status. The first non-zero status stops
        // the scan and throws, and an empty set of items passes. Because the consumer runs in
        // doOnNext, the exception becomes the stream's error.
        return response -> {
            boolean atLeastOneAnomaly = false;
            for (int i = 0; i < response.getItemSubscriptionResponses().size(); i++) {
                int key = response.getItemSubscriptionResponses().keyAt(i);
                if (response.getItemSubscriptionResponses().get(key) != 0) {
                    atLeastOneAnomaly = true;
                    break;
                }
            }
            if (atLeastOneAnomaly) {
                throw new VehicleDataException("Some items are not available");
            }
        };
    }

    public static Predicate<byte[]> forOperationCode(final VehicleDataOperation expectedOperation) {
        // Reads index 1 without checking the length. A frame shorter than two bytes throws
        // ArrayIndexOutOfBoundsException inside filter, which ends the stream with an error.
        return commandData -> commandData[1] == expectedOperation.getValue();
    }

    public static byte[] stripResponseHeader(byte[] rawBytes) {
        // Example: a frame [1, code, a, b] becomes [a, b]; 2 is the header length the build
        // methods write.
        return Utils.removeFirstBytes(2, rawBytes);
    }

    /**
     * Each call makes its own setupNotification call on the RX characteristic, so discover, get
     * and subscribe each listen separately.
     */
    public static Observable<byte[]> receiveDataFromVehicleDataService(RxBleConnection rxBleConnection) {
        // Flattens the inner observable emitted by the connection into the stream of received packets
        return rxBleConnection.setupNotification(KaasBleProfile.Rabbit.VehicleDataService.VDS_RX_CHARACTERISTIC_UUID)
                .flatMap(VehicleDataStepFunction.observableToSource);
    }

    public static Function<byte[], byte[]> removeHeaderFromResponse() {
        // This does the same as VehicleDataStepFunction.headerStripper, typed as Function<byte[],
        // byte[]>.
        return VehicleDataUtils::stripResponseHeader;
    }

    public static Function<byte[], DiscoverVehicleDataResponse> toDiscoverVehicleDataResponse(VehicleDataMapper vehicleDataMapper) {
        // Each of these three factories binds the given mapper instance, so responses are parsed
        // by the same mapper that encoded the request.
        return vehicleDataMapper::transformDiscoverVehicleDataResponse;
    }

    public static Function<byte[], VehicleDataResponse> toVehicleDataResponse(VehicleDataMapper vehicleDataMapper) {
        return vehicleDataMapper::transformGetVehicleDataResponse;
    }

    public static Function<byte[], VehicleDataSubscriptionResponse> toVehicleDataSubscriptionResponse(VehicleDataMapper vehicleDataMapper) {
        return vehicleDataMapper::transformVehicleDataSubscriptionResponse;
    }

    public static ObservableSource<byte[]> asObservableSource(Observable<byte[]> observable) {
        // Returns the same observable, typed as the ObservableSource that flatMap's mapper must
        // return.
        return observable;
    }
}
