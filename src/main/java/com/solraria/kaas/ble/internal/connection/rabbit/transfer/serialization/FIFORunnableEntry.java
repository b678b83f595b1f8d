/*
 * Queue entry pairing an operation with the emitter its result goes to.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization;

import com.polidea.rxandroidble2.internal.QueueOperation;

import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.ObservableEmitter;

/**
 * A queued operation with its subscriber; ordered by operation priority, then by queueing order.
 */
class FIFORunnableEntry<T> implements Comparable<FIFORunnableEntry> {
    /**
     * Shared by every entry in the process, so sequence numbers grow across all queues, not per
     * queue.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong(0);

    private final long seqNum = SEQUENCE.getAndIncrement();
    final QueueOperation<T> operation;
    final ObservableEmitter<T> operationResultObserver;

    FIFORunnableEntry(QueueOperation<T> operation, ObservableEmitter<T> operationResultObserver) {
        this.operation = operation;
        this.operationResultObserver = operationResultObserver;
    }

    @Override
    public int compareTo(FIFORunnableEntry other) {
        int res = operation.compareTo(other.operation);
        // Ties go to the lower sequence number: two entries numbered 5 and 7 with equal priority
        // compare negative, so 5 runs first. Long.compare avoids the overflow a subtraction could
        // give.
        return res != 0 ? res : Long.compare(seqNum, other.seqNum);
    }
}
