/*
 * Defines GATT status codes and retry defaults, and builds a handler shaped for RxJava's
 * retryWhen. Each upstream error becomes either a delayed re-emission, which asks for another
 * attempt, or an error, which ends the flow. One retry counter lives in the returned function
 * object, so flows that use the same handler instance share it.
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.exceptions.BleGattCharacteristicException;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.flowable.FlowableJust;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public interface GattError {

    /**
     * Compared with BleGattCharacteristicException.getStatus(); any other status, or any other
     * exception type, is not retried.
     */
    int GATT_ERROR_RESOURCE_BUSY = 17;
    int GATT_ERROR_DB_FULL = 131;
    int GATT_ERROR_UNLIKELY = 14;
    /**
     * The delays are in seconds when passed to createRetryHandler, which applies them with
     * TimeUnit.SECONDS.
     */
    int NUMBER_OF_RETRY = 2;
    int DELAY_BETWEEN_RETRY = 2;
    int DELAY_BETWEEN_RETRY_BOOT = 10;

    // Re-emits the error after a delay for transient GATT statuses, otherwise propagates it.
    static Function<Flowable<Throwable>, Publisher<?>> createRetryHandler(
            int numberOfRetry, int retryDelayInSeconds, int bootingRetryDelayInSeconds) {

        // The counter starts at 1 and the limit is checked before the status, so a limit of N
        // allows N-1 retries: with N=2, the first busy status raises retry to 2 and retries once,
        // and the next error meets 2 >= 2 and fails.
        return new Function<Flowable<Throwable>, Publisher<?>>() {
            private int retry = 1;

            @Override
            public Publisher<?> apply(final Flowable<Throwable> inputObservable) throws Exception {
                return inputObservable

                        .flatMap(throwable -> {

                            if (retry >= numberOfRetry) {
                                Plop.e("Error during write operation and reach maximum retry");
                                // Reset only on this path, so the next run of failures starts
                                // counting from 1 again.
                                retry = 1;
                                return Flowable.<Throwable>error(throwable);

                            } else if (throwable instanceof BleGattCharacteristicException) {
                                BleGattCharacteristicException bleGattCharacteristicException =
                                        (BleGattCharacteristicException) throwable;
                                if (bleGattCharacteristicException.getStatus() == GATT_ERROR_RESOURCE_BUSY) {

                                    Plop.w("Device is slow, retry same operation in %d seconds",
                                            retryDelayInSeconds);
                                    retry += 1;
                                    Objects.requireNonNull(throwable, "item is null");
                                    // A single item delayed by the given seconds; in a retryWhen
                                    // handler, emitting it resubscribes upstream and repeats the
                                    // operation.
                                    return new FlowableJust<>(throwable).delay(retryDelayInSeconds, TimeUnit.SECONDS);

                                } else if (bleGattCharacteristicException.getStatus() == GATT_ERROR_DB_FULL) {

                                    Plop.w("Device was sleeping, retry same operation in %d seconds",
                                            bootingRetryDelayInSeconds);
                                    retry += 1;
                                    Objects.requireNonNull(throwable, "item is null");
                                    // This status waits the longer boot delay instead of
                                    // retryDelayInSeconds.
                                    return new FlowableJust<>(throwable).delay(bootingRetryDelayInSeconds, TimeUnit.SECONDS);

                                } else if (bleGattCharacteristicException.getStatus() == GATT_ERROR_UNLIKELY) {

                                    Plop.w("Device is busy with an other connection, retry same operation in %d seconds",
                                            bootingRetryDelayInSeconds);
                                    retry += 1;
                                    Objects.requireNonNull(throwable, "item is null");
                                    return new FlowableJust<>(throwable).delay(retryDelayInSeconds, TimeUnit.SECONDS);

                                } else {
                                    Plop.e("Error during write operation and status (%d) is not handled",
                                            bleGattCharacteristicException.getStatus());
                                }
                            }

                            // Reached for unhandled statuses and for exceptions that are not
                            // BleGattCharacteristicException; the original error passes through at
                            // once, without a delay or a change to the counter.
                            return Flowable.<Throwable>error(throwable);

                        });
            }
        };
    }

}
