/*
 * Runs vehicle data exchanges over a BLE connection. Each operation writes a request frame to the
 * TX characteristic and retries it through GattError's retry handler. It listens on the RX
 * notification stream for frames whose operation byte matches, and zips the write result with a
 * matching frame. It then strips the two-byte header and parses the payload with the shared
 * VehicleDataMapper. Discover and get return a Single built from the first parsed result.
 * Subscribe validates the subscription reply, then switches to notification frames, emitted as a
 * Flowable that drops items under backpressure.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

import com.solraria.kaas.ble.GattError;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper.VehicleDataMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataSubscriptionResponse;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import static com.solraria.kaas.ble.KaasBleProfile.Rabbit.VehicleDataService.VDS_TX_CHARACTERISTIC_UUID;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataOperation.SUBSCRIBE;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.buildDiscoverRequest;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.buildGetRequest;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.buildSubscribeRequest;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.checkIfResponseIsValid;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.forOperationCode;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.receiveDataFromVehicleDataService;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.removeHeaderFromResponse;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.toDiscoverVehicleDataResponse;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.toVehicleDataResponse;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataUtils.toVehicleDataSubscriptionResponse;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.interceptor.VehicleDataInterceptor.logDiscoverForDebug;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.interceptor.VehicleDataInterceptor.logErrorForDebug;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.interceptor.VehicleDataInterceptor.logProtocolForDebug;
import static com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.interceptor.VehicleDataInterceptor.logResponseForDebug;

public class VehicleDataServiceImpl implements VehicleDataService {

    private final RxBleConnection rxBleConnection;
    /**
     * A single mapper serves all three operations, both to encode requests and to parse responses.
     * It is created in the constructor rather than injected.
     */
    private final VehicleDataMapper vehicleDataMapper;

    @Inject
    public VehicleDataServiceImpl(RxBleConnection rxBleConnection) {
        this.rxBleConnection = rxBleConnection;
        this.vehicleDataMapper = new VehicleDataMapper();
    }

    @Override
    public Single<DiscoverVehicleDataResponse> discoverVehicleData() {
        VehicleDataOperation operation = VehicleDataOperation.DISCOVER;
        // Request building runs eagerly, when the method is called. toObservable turns the write's
        // single result into an Observable so that it can be zipped with the notification stream.
        Observable<byte[]> sendData = rxBleConnection
                .writeCharacteristic(
                        VDS_TX_CHARACTERISTIC_UUID,
                        buildDiscoverRequest()
                )
                .retryWhen(GattError.createRetryHandler(2, 2, 10))
                .toObservable();
        // Only frames whose byte 1 equals the DISCOVER code pass. If no matching frame arrives
        // within 3 seconds, timeout raises an error that reaches the Single through zip.
        Observable<byte[]> receiveData = receiveDataFromVehicleDataService(rxBleConnection)
                .filter(forOperationCode(operation))
                .doOnNext(logProtocolForDebug(operation, false))
                .timeout(3, TimeUnit.SECONDS);

        // zip waits for both the write result and a matching frame. firstOrError takes the first
        // pair and disposes both sources, so the notification subscription ends after one reply.
        // An error from either side fails the Single.
        return Observable.zip(
                sendData.doOnNext(logProtocolForDebug(operation, true)),
                receiveData, VehicleDataServiceImpl::selectDiscoverBytes)
                .map(removeHeaderFromResponse())
                .map(toDiscoverVehicleDataResponse(vehicleDataMapper))
                .doOnNext(logDiscoverForDebug())
                .doOnError(logErrorForDebug(operation))
                .firstOrError();
    }

    @Override
    public Single<VehicleDataResponse> requestVehicleData(GetVehicleDataRequest request) {
        VehicleDataOperation operation = VehicleDataOperation.GET_VALUES;

        // buildGetRequest runs while the arguments are evaluated. A frame over 244 bytes therefore
        // throws VehicleDataException straight to the caller of requestVehicleData, instead of
        // failing the returned Single.
        Observable<byte[]> sendData = rxBleConnection
                .writeCharacteristic(
                        VDS_TX_CHARACTERISTIC_UUID,
                        buildGetRequest(vehicleDataMapper, request)
                )
                .retryWhen(GattError.createRetryHandler(2, 2, 10))
                .toObservable();
        // Example: 4 requested items with a per-item timeout of 2 give an 8-second window. An
        // empty item list gives a window of zero.
        Observable<byte[]> receiveData = receiveDataFromVehicleDataService(rxBleConnection)
                .filter(forOperationCode(operation))
                .doOnNext(logProtocolForDebug(operation, false))
                .timeout(request.getItemList().size() * request.getTimeout(), TimeUnit.SECONDS); // the timeout scales with the number of requested items

        // The flow matches discover, but the payload is parsed as a get response.
        return Observable.zip(
                sendData.doOnNext(logProtocolForDebug(operation, true)),
                receiveData, VehicleDataServiceImpl::selectRequestBytes)
                .map(removeHeaderFromResponse())
                .map(toVehicleDataResponse(vehicleDataMapper))
                .doOnNext(logResponseForDebug(operation))
                .doOnError(logErrorForDebug(operation))
                .firstOrError();
    }

    @Override
    public Flowable<VehicleDataResponse> vehicleDataReceived(final SubscribeVehicleDataRequest subscribeVehicleDataRequest) {
        VehicleDataOperation operation = SUBSCRIBE;

        // The write side emits one item and then completes, so zip finishes after the first pair.
        // The 3-second timeout therefore guards only the subscription reply, not the notifications
        // that follow.
        Observable<byte[]> subscribeObservable = Observable.zip(
                rxBleConnection
                        .writeCharacteristic(
                                VDS_TX_CHARACTERISTIC_UUID,
                                buildSubscribeRequest(vehicleDataMapper, subscribeVehicleDataRequest)
                        )
                        .retryWhen(GattError.createRetryHandler(2, 2, 10))
                        .toObservable()
                        .doOnNext(logProtocolForDebug(operation, true)),
                receiveDataFromVehicleDataService(rxBleConnection)
                        .filter(forOperationCode(operation))
                        .doOnNext(logProtocolForDebug(operation, false))
                        .timeout(3, TimeUnit.SECONDS),
                VehicleDataServiceImpl::selectResponseBytes
        )
                .map(removeHeaderFromResponse())
                .map(toVehicleDataSubscriptionResponse(vehicleDataMapper))
                .doOnNext(checkIfResponseIsValid())
                .flatMap(response -> receiveAfterSubscription(response));

        // Frames on the new stream that are not NOTIFICATION frames are filtered out. Each
        // remaining frame is parsed with the same mapper method as a get response. With DROP,
        // notifications that arrive while downstream has no outstanding request are discarded.
        return subscribeObservable
                .filter(forOperationCode(VehicleDataOperation.NOTIFICATION))
                .doOnNext(logProtocolForDebug(VehicleDataOperation.NOTIFICATION, false))
                .map(removeHeaderFromResponse())
                .map(toVehicleDataResponse(vehicleDataMapper))
                .doOnNext(logResponseForDebug(VehicleDataOperation.NOTIFICATION))
                .doOnError(logErrorForDebug(VehicleDataOperation.NOTIFICATION))
                .toFlowable(BackpressureStrategy.DROP);
    }


    // After a valid subscription response, keeps listening to the data received from the vehicle data service
    private ObservableSource<byte[]> receiveAfterSubscription(VehicleDataSubscriptionResponse response) {
        // No filter or timeout is applied here; filtering happens downstream in
        // vehicleDataReceived. The flow lasts until it is disposed or the connection stream ends
        // or errors.
        return receiveDataFromVehicleDataService(rxBleConnection);
    }

    // We only want to emit the response (which is the 2nd item from the zip operator)
    private static byte[] selectDiscoverBytes(byte[] bytesSent, byte[] bytesReceived) {
        // Pairing with the sent bytes makes zip hold back the reply until the write has emitted
        // its result.
        return bytesReceived;
    }

    // We only want to emit the response (which is the 2nd item from the zip operator)
    private static byte[] selectRequestBytes(byte[] bytesSent, byte[] bytesReceived) {
        return bytesReceived;
    }

    // We only want to emit the response (which is the 2nd item from the zip operator)
    private static byte[] selectResponseBytes(byte[] bytesSent, byte[] bytesReceived) {
        return bytesReceived;
    }

}
