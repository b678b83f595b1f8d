package com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization;

import com.polidea.rxandroidble2.internal.QueueOperation;
import com.solraria.kaas.ble.utils.LoggerUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/**
 * The per-connection transfer queue: a loop on the connection-queue executor takes one entry at a
 * time and runs it on the Bluetooth interaction scheduler; the next one starts only after the
 * running operation released the queue.
 */
public class TransferOperationQueueImpl implements TransferOperationQueue {
    private final OperationFifoBlockingQueue queue = new OperationFifoBlockingQueue();

    public TransferOperationQueueImpl(ExecutorService executorService, final Scheduler callbackScheduler) {
        executorService.submit(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    FIFORunnableEntry<?> entry = queue.take();
                    run(entry, callbackScheduler);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    private static <T> void run(FIFORunnableEntry<T> entry, Scheduler scheduler) throws InterruptedException {
        if (entry.operationResultObserver.isDisposed()) {
            return;
        }
        LoggerUtils.logOperationStarted(entry.operation);
        final Semaphore released = new Semaphore(0);
        Disposable disposable = entry.operation.run(released::release)
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .subscribe(entry.operationResultObserver::onNext,
                        entry.operationResultObserver::tryOnError,
                        entry.operationResultObserver::onComplete);
        entry.operationResultObserver.setDisposable(disposable);
        LoggerUtils.logOperationRunning(entry.operation);
        released.acquire();
    }

    @Override
    public <T> Observable<T> queue(final QueueOperation<T> operation) {
        return Observable.create(emitter -> {
            final FIFORunnableEntry<T> entry = new FIFORunnableEntry<>(operation, emitter);
            // A subscriber that leaves before its turn takes its operation out of the queue.
            emitter.setCancellable(() -> queue.remove(entry));
            LoggerUtils.logOperationQueued(operation);
            queue.add(entry);
        });
    }
}
