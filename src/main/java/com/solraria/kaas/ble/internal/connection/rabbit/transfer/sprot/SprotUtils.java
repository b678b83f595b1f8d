/*
 * Static helpers for the SPROT chains: single writes to the TX characteristic, the RX notification
 * stream, OK and error acknowledgements, the expected frame count, predicates that sort frames and
 * responses, the long-write retry rule and progress updates. Private helpers declare Exception and
 * are reached through public wrappers that rethrow unchecked.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.solraria.kaas.ble.GattError;
import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.ProgressEvent;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.exceptions.BleGattCharacteristicException;
import com.polidea.rxandroidble2.exceptions.BleGattException;

import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscriber;

class SprotUtils {
    private SprotUtils() {
    }

    public static Observable<byte[]> writeCharacteristic(final RxBleConnection rxBleConnection, final byte[] data) {
        // Errors pass through GattError's retry handler before the single result becomes an
        // Observable, so a failure surfaces only after that handler gives up.
        return rxBleConnection.writeCharacteristic(KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_TX_CHARACTERISTIC_UUID, data)
                .retryWhen(GattError.createRetryHandler(2, 2, 10))
                .toObservable();
    }

    public static Observable<byte[]> receiveNotifications(final RxBleConnection rxBleConnection) {
        // setupNotification emits an inner Observable once notifications are on; flatMap with
        // switchSegRequestToMtuExchange yields the flat byte[] stream.
        return rxBleConnection.setupNotification(KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_RX_CHARACTERISTIC_UUID)
                .flatMap(SprotFunction.switchSegRequestToMtuExchange);
    }

    public static byte[] buildSuccessResponse(SegResponse resource) {
        // Echoes the request id and resource of the answered response; the three-argument
        // constructor gives payload length 0.
        return new SegResponse(SegCode.RESPONSE_OK, resource.getRequestId(), resource.getResource()).getBytes();
    }

    public static byte[] buildErrorResponse(SegResponse resource) {
        return new SegResponse(SegCode.RESPONSE_INTERNAL_ERROR, resource.getRequestId(), resource.getResource()).getBytes();
    }

    public static int calculateExpectedFrameNumberToReceive(final int payloadSize, final int maxFrameSize) {
        // Each frame carries maxFrameSize - 2 payload bytes: payload 100 with maxFrameSize 20
        // gives ceil(100 / 18) = 6, and payload 36 gives exactly 2. The division runs in double so
        // the ceiling is not lost.
        final int frameNumber = (int) Math.ceil((double) payloadSize / (double) (maxFrameSize - 2));
        // An empty or negative payload yields 0 or less and is raised to 1, so buffer always waits
        // for at least one frame.
        return frameNumber <= 0 ? 1 : frameNumber;
    }

    public static Predicate<byte[]> filterFirstFrame() {
        return SprotPredicateFunction.separateByMaximumSize;
    }

    public static Predicate<byte[]> nonFirstFrame() {
        return SprotPredicateFunction.tostartSegWriteRequest;
    }

    public static Predicate<SegResponse> notifyRequests() {
        return SprotPredicateFunction.passSegResponse;
    }

    public static Predicate<SegResponse> nonNotifyRequests() {
        return SprotPredicateFunction.notNotifyFilter;
    }

    public static RxBleConnection.WriteOperationRetryStrategy writeOperationRetryStrategy() {
        // RxAndroidBle retries the failed batch when this function emits the failure back and ends
        // the long write on an error; longWriteFailureMapper makes that choice.
        return observable -> observable.flatMap(SprotFunction.longWriteFailureMapper);
    }

    public static <T> Consumer<Notification<T>> notifyProgressSubscriber(final Subscriber<ProgressEvent> progressSubscriber, final ProgressEvent progressEvent) {
        return new DispatchConsumer(progressSubscriber, progressEvent);
    }

    private static boolean hasNonZeroHeader(byte[] frame) throws Exception {
        // Compares the first two bytes with 0, 0; a frame shorter than two bytes throws
        // ArrayIndexOutOfBoundsException here.
        return !Arrays.equals(new byte[]{0, 0}, new byte[]{frame[0], frame[1]});
    }

    private static boolean hasZeroHeader(byte[] frame) throws Exception {
        return Arrays.equals(new byte[]{0, 0}, new byte[]{frame[0], frame[1]});
    }

    private static boolean isNotNotifyRequest(SegResponse response) throws Exception {
        // Exact complement of isNotifyRequest: these two codes mark device-initiated
        // notifications.
        return response.getCode() != SegCode.REQUEST_READ_NOTIFY && response.getCode() != SegCode.REQUEST_NOTIFY;
    }

    private static boolean isNotifyRequest(SegResponse response) throws Exception {
        return response.getCode() == SegCode.REQUEST_READ_NOTIFY || response.getCode() == SegCode.REQUEST_NOTIFY;
    }

    private static void updateProgress(Subscriber subscriber, ProgressEvent event,
            Notification notification) throws Exception {
        // A null subscriber turns reporting off and leaves the event untouched; the notification
        // is not inspected, so every call counts one frame.
        if (subscriber != null) {
            event.setCurrentFrameNumber(event.getCurrentFrameNumber() + 1);
            int currentFrameNumber = event.getCurrentFrameNumber();
            // Assumes full frames, and the same event instance is changed and re-sent each time.
            // With maxFrameSize 20, frame 3 of 6 gives bytesHandled 60 and progress (int)(3 / 6 *
            // 100) = 50.
            event.setBytesHandled(event.getMaxFrameSize() * currentFrameNumber);
            event.setProgress((int) ((double) event.getCurrentFrameNumber() / event.getTotalFrameNumber() * 100.0));
            subscriber.onNext(event);
        }
    }

    // Retries the failed batch after one second when the GATT status is 17, otherwise fails with the cause.
    private static ObservableSource retryLongWriteFailure(RxBleConnection.WriteOperationRetryStrategy.LongWriteFailure failure)
            throws Exception {
        BleGattException cause = failure.getCause();
        // Only a characteristic-level exception carries a status; any other BleGattException ends
        // the write at once.
        if (cause instanceof BleGattCharacteristicException && ((BleGattCharacteristicException) cause).getStatus() == 17) {
            return Observable.just(failure).delay(1L, TimeUnit.SECONDS);
        }
        return Observable.error(cause);
    }

    private static ObservableSource notificationSource(Observable observable) throws Exception {
        return observable;
    }

    // Entry points used by the generated function and predicate classes of this package.

    public static ObservableSource toNotificationSource(Observable observable) {
        try {
            return notificationSource(observable);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean checkNonZeroHeader(byte[] frame) {
        try {
            return hasNonZeroHeader(frame);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean checkNotifyRequest(SegResponse response) {
        try {
            return isNotifyRequest(response);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean checkNotNotifyRequest(SegResponse response) {
        try {
            return isNotNotifyRequest(response);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static ObservableSource handleLongWriteFailure(RxBleConnection.WriteOperationRetryStrategy.LongWriteFailure failure) {
        try {
            return retryLongWriteFailure(failure);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean checkZeroHeader(byte[] frame) {
        try {
            return hasZeroHeader(frame);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void reportProgress(Subscriber subscriber, ProgressEvent event, Notification notification) {
        try {
            updateProgress(subscriber, event, notification);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers infer T as RuntimeException, so checked exceptions from the private helpers
        // escape undeclared.
        throw (T) thrown;
    }

}
