/*
 * Builds TransferOperationQueueImpl instances through javax.inject providers. The factory holds
 * two providers, and each get() asks both for their current ExecutorService and Scheduler, then
 * passes them to newInstance, which calls the constructor. create and newInstance are static entry
 * points: the first wraps providers in a new factory, and the second skips providers when both
 * values are already at hand.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization;

import io.reactivex.Scheduler;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class TransferOperationQueueImpl_Factory implements Provider<TransferOperationQueueImpl> {

    private final Provider<ExecutorService> executorServiceProvider;
    private final Provider<Scheduler> callbackSchedulerProvider;

    public TransferOperationQueueImpl_Factory(Provider<ExecutorService> executorServiceProvider, Provider<Scheduler> callbackSchedulerProvider) {
        this.executorServiceProvider = executorServiceProvider;
        this.callbackSchedulerProvider = callbackSchedulerProvider;
    }

    public static TransferOperationQueueImpl_Factory create(Provider<ExecutorService> executorServiceProvider, Provider<Scheduler> callbackSchedulerProvider) {
        return new TransferOperationQueueImpl_Factory(executorServiceProvider, callbackSchedulerProvider);
    }

    public static TransferOperationQueueImpl newInstance(ExecutorService executorService, Scheduler callbackScheduler) {
        return new TransferOperationQueueImpl(executorService, callbackScheduler);
    }

    @Override
    public TransferOperationQueueImpl get() {
        return newInstance(executorServiceProvider.get(), callbackSchedulerProvider.get());
    }
}
