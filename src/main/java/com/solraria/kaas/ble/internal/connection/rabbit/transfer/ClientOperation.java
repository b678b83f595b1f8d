/*
 * Bridges a subclass's Single into the rxandroidble operation queue: the queue calls protectedRun,
 * which subscribes to startOperation and forwards its outcome to the queue's emitter.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import android.os.DeadObjectException;

import com.solraria.kaas.ble.exception.BleException;
import com.solraria.kaas.ble.exception.BleNotConnectedException;
import com.polidea.rxandroidble2.internal.QueueOperation;
import com.polidea.rxandroidble2.internal.serialization.QueueReleaseInterface;
import com.polidea.rxandroidble2.internal.util.QueueReleasingEmitterWrapper;

import io.reactivex.ObservableEmitter;
import io.reactivex.Single;

public abstract class ClientOperation<T> extends QueueOperation<T> {

    @Override
    public void protectedRun(final ObservableEmitter<T> producer, QueueReleaseInterface releaseInterface) {
        // The wrapper passes the Single's value or error on to the producer and releases the queue
        // when the Single ends, so the next queued operation can start.
        final QueueReleasingEmitterWrapper releasingOperation = new QueueReleasingEmitterWrapper<>(producer, releaseInterface);
        startOperation().toObservable().subscribe(releasingOperation);
    }

    @Override
    public BleException provideException(DeadObjectException anObject) {
        return new BleNotConnectedException(anObject.getLocalizedMessage());
    }

    public abstract Single<T> startOperation();
}
