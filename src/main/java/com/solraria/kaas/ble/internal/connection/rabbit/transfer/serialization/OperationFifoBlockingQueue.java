/*
 * Wraps a PriorityBlockingQueue of FIFORunnableEntry items, so entries come out in their own
 * natural ordering rather than in insertion order. add feeds the queue, take blocks until an entry
 * is ready, and takeNow polls without waiting.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization;

import java.util.concurrent.PriorityBlockingQueue;

class OperationFifoBlockingQueue {

    private final PriorityBlockingQueue<FIFORunnableEntry> queue;

    public OperationFifoBlockingQueue() {
        queue = new PriorityBlockingQueue<>();
    }

    public void add(FIFORunnableEntry o) {
        queue.add(o);
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * The loop matches by reference, so false is returned when this exact instance is not queued.
     */
    public boolean remove(FIFORunnableEntry operation) {
        for (FIFORunnableEntry item : queue) {
            if (item == operation) {
                return queue.remove(item);
            }
        }
        return false;
    }

    public FIFORunnableEntry<?> take() throws InterruptedException {
        return queue.take();
    }

    /**
     * Returns null at once, instead of waiting, when the queue is empty.
     */
    public FIFORunnableEntry<?> takeNow() {
        return queue.poll();
    }
}
