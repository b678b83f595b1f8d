package com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization;

import com.polidea.rxandroidble2.internal.QueueOperation;

import io.reactivex.Observable;

/**
 * Runs the transfer operations of one connection one at a time, in the order they were queued.
 */
public interface TransferOperationQueue {

    <T> Observable<T> queue(QueueOperation<T> operation);
}
