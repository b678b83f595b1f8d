/*
 * Runs the SPROT exchange over one BLE connection. Writes go to the transfer service's TX
 * characteristic, and every notification from the RX characteristic is fed into one shared subject
 * that each operation filters for the frames it needs. initiateRequest hands its request to a hook
 * that runs on subscription and waits for the first reply that is not a notify request.
 * receivePayload gathers a computed number of frames, acknowledges them and emits the file, while
 * sendPayload long-writes a file and pairs it with the device's reply.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.internal.connection.ConnectionScope;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.ProgressEvent;
import com.solraria.kaas.ble.utils.LoggerUtils;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.reactivestreams.Subscriber;

import rx.functions.CallbackFunction;

/**
 * This class implements the operations defined by the SPROT protocol.
 */

@ConnectionScope
public class SegProtocolImpl implements SegProtocol {

    /**
     * Shared by every operation; a PublishSubject replays nothing, so each chain sees only frames
     * that arrive after it subscribes.
     */
    private PublishSubject<byte[]> notificationSubject = PublishSubject.create();
    /**
     * One flag for the whole instance, not per call: receivePayload clears it, receivePayloadAck
     * sets it, and only the dispose hook in receivePayload reads it, so overlapping transfers
     * share it.
     */
    private boolean requestCompleted = false;

    /**
     * Bytes per frame from the injected integer_mtu_size; it is the long-write batch size and,
     * minus two, the payload room used when counting incoming frames.
     */
    private final int maxFrameSize;
    private final RxBleConnection rxBleConnection;

    @Inject
    public SegProtocolImpl(final RxBleConnection rxBleConnection, @Named("integer_mtu_size") final int maxFrameSize) {
        this.rxBleConnection = rxBleConnection;
        this.maxFrameSize = maxFrameSize;

        // Subscribed once at construction, so the notification setup is made a single time and
        // then feeds the subject for every later call.
        SprotUtils.receiveNotifications(rxBleConnection)
                .doOnNext(LoggerUtils.logSegProtocolForDebug("[SPROT] Notification from device"))
                .subscribe(notificationSubject);

    }

    /**
     * Initiate operation with the Rabbit accessory.
     *
     * @param segRequest SegRequest
     * @return Device confirmation about the request
     */
    @Override
    public Observable<SegResponse> initiateRequest(final SegRequest segRequest) {
        // Frames the nonFirstFrame predicate rejects are dropped, the rest are parsed, and take(1)
        // completes on the first reply that is not a notify request; if none arrives within the
        // request's timeout in milliseconds, the stream fails with a timeout error.
        return notificationSubject.filter(SprotUtils.nonFirstFrame())
                .map(SprotFunction.segWriteResponseParser)
                .filter(SprotUtils.nonNotifyRequests())
                .take(1)
                .doOnSubscribe(new DispatchConsumer(this, segRequest))
                .timeout(segRequest.getTimeout(), TimeUnit.MILLISECONDS)
                .doOnNext(LoggerUtils.logSegResponseForDebug("[SPROT][In][Ack]"))
                .doOnError(LoggerUtils.logSegErrorForDebug("[SPROT] Error:"));
    }

    /**
     * Device sends this when it wants to send some files to mobile app.. This can also be a request
     * response to the #initiateRequest. To differentiate the two we use SprotUtils#notifyRequests
     *
     * @return Unsolicited notification from peripheral device
     */
    @Override
    public Observable<SegResponse> availableResourceForReading() {
        // Same source as initiateRequest but keeps only notify requests and has no take, so it
        // keeps emitting until disposed.
        return notificationSubject.filter(SprotUtils.nonFirstFrame())
                .map(SprotFunction.segNotifyDataParser)
                .filter(SprotUtils.notifyRequests())
                .doOnNext(LoggerUtils.logSegResponseForDebug("[SPROT][Notif][In]"));
    }

    @Override
    public Observable<Boolean> acknowledgeNotification(SegResponse segResponse) {
        return SprotUtils.writeCharacteristic(rxBleConnection, segResponse.getBytes())
                .map(SprotFunction.segBytesParser);
    }

    @Override
    public Observable<SegFile> receivePayload(final SegResponse segResponse, final Subscriber<ProgressEvent> progressSubscriber, final boolean isNotifyRequest, long timeout) {
        // Totals come from the expected frame count: a 100 byte payload with maxFrameSize 20 gives
        // ceil(100 / 18) = 6 frames.
        final ProgressEvent progressEvent = new ProgressEvent(0, segResponse.getPayloadLength(), 0L,
                SprotUtils.calculateExpectedFrameNumberToReceive(segResponse.getPayloadLength(), maxFrameSize), 0, maxFrameSize);

        // Cleared before the chain is built, so a disposal during this transfer sends the error
        // response.
        this.requestCompleted = false;

        String notifyLabel = isNotifyRequest ? "[Notif]" : "";
        String labelPrefix = new StringBuilder().append("[SPROT]").append(notifyLabel).toString();

        // buffer releases nothing until the same frame count used for progress has arrived, and
        // the timeout sits before it and applies to the gap between frames, so a missing frame
        // ends the stream with a timeout error. The full buffer goes to PacketBuffer with the
        // payload length, then to the acknowledgement step, and take(1) stops after the first
        // file.
        return notificationSubject
                .filter(SprotUtils.filterFirstFrame())
                .doOnEach(SprotUtils.notifyProgressSubscriber(progressSubscriber, progressEvent))
                .doOnNext(LoggerUtils.logSegProtocolForDebug(labelPrefix + "[In][Response]"))
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .buffer(SprotUtils.calculateExpectedFrameNumberToReceive(segResponse.getPayloadLength(), maxFrameSize))
                .map(new PacketBuffer(segResponse.getPayloadLength()))
                .flatMap((Function) new TransferDispatchFunction(this, segResponse, labelPrefix))
                .take(1)
                .doOnDispose(() -> {
                    // Runs when the subscriber disposes; if receivePayloadAck has not set the flag
                    // yet, an internal-error response with this request id and resource is written
                    // and its outcome is not observed.
                    if (!requestCompleted) {
                        Plop.v("Dispose resource %s", segResponse.toString());
                        SprotUtils.writeCharacteristic(rxBleConnection, SprotUtils.buildErrorResponse(segResponse))
                                .doOnNext(LoggerUtils.logSegProtocolForDebug(labelPrefix + "[Out][Ack]"))
                                .subscribe();
                    }
                });
    }

    @Override
    public Observable<SegResponse> sendPayload(final SegFile segFile, Subscriber<ProgressEvent> progressSubscriber) {
        Observable<byte[]> rx = longWriteCharacteristic(segFile.getContent(), progressSubscriber).doOnNext(LoggerUtils.logSegProtocolForDebug("[SPROT][Send][Out]"));
        // The first notification that is not a notify request after segWriteErrorHandler is taken
        // as the device's reply to the upload.
        Observable<SegResponse> tx = notificationSubject.map(SprotFunction.segWriteErrorHandler).filter(SprotUtils.nonNotifyRequests()).take(1);

        // zip emits only once both the long write and that reply have produced a value, combining
        // them through notNotifyFilter.
        return Observable.zip(rx, tx, SprotPredicateFunction.notNotifyFilter)
                .doOnNext(LoggerUtils.logSegResponseForDebug("[SPROT][Send] Result:"))
                .doOnError(LoggerUtils.logSegErrorForDebug("[SPROT][Send] Error:"));
    }

    /**
     * Actual request to device. Devices sends back a response confirming request.
     *
     * @param segRequest SegRequest
     */
    private void writeRequest(final SegRequest segRequest, final Disposable disposable) throws Exception {
        // Both outcomes are dropped: ConsumerDispatcher routes them to no-op methods, so a failed
        // request write reaches initiateRequest only as its timeout.
        SprotUtils.writeCharacteristic(rxBleConnection, segRequest.getBytes())
                .doOnNext(LoggerUtils.logSegProtocolForDebug("[SPROT][Out][Request]"))
                .subscribe(ConsumerDispatcher.ignoreNotification, ConsumerDispatcher.onRequestError);
    }

    /**
     * Internal helper to allow chaning from notification acknowledged to notification results.
     *
     * @param resource       The SegResponse of the corresponding notification request.
     * @param packetResponse The reassembled notification payload.
     * @return An Observable that emits the received file.
     */
    private Observable<SegFile> receivePayloadAck(final SegResponse resource, final String labelPrefix, final byte[] packetResponse) throws Exception {
        // Set before the success acknowledgement is written, so disposing from here on sends no
        // error response even if this write fails.
        this.requestCompleted = true;
        return SprotUtils.writeCharacteristic(rxBleConnection, SprotUtils.buildSuccessResponse(resource))
                .doOnNext(LoggerUtils.logSegProtocolForDebug(labelPrefix + "[Out][Ack]"))
                .map((Function) new CallbackFunction(resource, packetResponse));
    }

    private Observable<byte[]> longWriteCharacteristic(final byte[] data, Subscriber<ProgressEvent> progressSubscriber) {
        final PacketSplitter packetSplitter = new PacketSplitter(data, maxFrameSize);
        final ProgressEvent progressEvent = new ProgressEvent(0, data.length, 0L, packetSplitter.getFrameNumber(), 0, maxFrameSize);

        // Each acknowledged batch passes through doOnEach and advances the progress event; failed
        // batches go to the retry strategy.
        return rxBleConnection.createNewLongWriteBuilder()
                .setBytes(packetSplitter.getData())
                .setCharacteristicUuid(KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_TX_CHARACTERISTIC_UUID)
                .setMaxBatchSize(maxFrameSize)
                .setWriteOperationRetryStrategy(SprotUtils.writeOperationRetryStrategy())
                .setWriteOperationAckStrategy(observable -> observable.doOnEach(SprotUtils.notifyProgressSubscriber(progressSubscriber, progressEvent)))
                .build();
    }

    /**
     * Any successful write counts as acknowledged; write failures arrive as stream errors, never
     * as FALSE.
     */
    private static Boolean acknowledgedResult(byte[] bytes) throws Exception {
        return Boolean.TRUE;
    }

    /**
     * ackBytes is ignored: the file is the response's resource plus the reassembled payload.
     */
    private static SegFile toSegFile(SegResponse resource, byte[] payload, byte[] ackBytes) throws Exception {
        return new SegFile(resource.getResource(), payload);
    }

    private static void ignoreRequestWrite(byte[] bytes) throws Exception {}

    private static void ignoreRequestError(Throwable error) throws Exception {}

    private static SegResponse keepResponse(byte[] bytes, SegResponse response) throws Exception {
        return response;
    }

    // Entry points used by the generated function and consumer classes of this package.

    public static ObservableSource acknowledgePayload(SegProtocolImpl impl, SegResponse response, String labelPrefix, byte[] payload) {
        // Each public wrapper forwards to a private method declared to throw Exception and passes
        // anything thrown on through rethrow, so callers need no checked-exception handling.
        try {
            return impl.receivePayloadAck(response, labelPrefix, payload);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static SegFile createSegFile(SegResponse response, byte[] payload, byte[] ackBytes) {
        try {
            return toSegFile(response, payload, ackBytes);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void onRequestWriteError(Throwable error) {
        try {
            ignoreRequestError(error);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Boolean mapToAcknowledged(byte[] bytes) {
        try {
            return acknowledgedResult(bytes);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void sendRequest(SegProtocolImpl impl, SegRequest request, Disposable disposable) {
        try {
            impl.writeRequest(request, disposable);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static SegResponse selectResponse(byte[] bytes, SegResponse response) {
        try {
            return keepResponse(bytes, response);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void onRequestWritten(byte[] bytes) {
        try {
            ignoreRequestWrite(bytes);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so a checked exception leaves
        // undeclared; the RuntimeException return type lets callers write throw rethrow(...) and
        // end the branch for the compiler.
        throw (T) thrown;
    }

}
