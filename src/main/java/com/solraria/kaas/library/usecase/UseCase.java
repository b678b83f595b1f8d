/*
 * Wraps each SDK operation so it can be run in a uniform way: a subclass supplies getName and
 * either buildSingle or buildFlowable, and createSingleCallable or createFlowableCallable build
 * the reactive chain around that source. The chain swaps an ApiUnauthorizedException for the
 * result of the CloseSessionUseCase delegate when one is present, logs errors, results and aborts
 * under the getName tag, and subscribes on the SDK executor. The chain is then held by an inner
 * callable, which runs it through a callback (async), by blocking (sync, Single only) or as a
 * returned reactive type (reactivex). Each callable keeps a PENDING, RUNNING or COMPLETED state
 * and the handle cancel needs to stop the work, and checks its state with checkStateNotRunning
 * before starting.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.Utils;

import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.library.a.CallbackConsumer;
import com.solraria.kaas.library.a.ResultMapper;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.BlockingMultiObserver;
import io.reactivex.internal.operators.flowable.FlowableDoFinally;
import io.reactivex.internal.operators.flowable.FlowableError;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleDoOnDispose;
import io.reactivex.internal.operators.single.SingleDoOnSubscribe;
import io.reactivex.internal.operators.single.SingleError;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.CancellationException;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * {@link UseCase} is an abstract base class for SDK API methods.
 * It creates a duplicate of API method with synchronous execution mode.
 * It also wraps all API calls with logging logic,
 * error conversion logic and scheduler assignment logic.
 */
public abstract class UseCase<T, Params> {

    /**
     * Wrapped by Schedulers.from for subscribeOn, so subscription and upstream work for every
     * callable start on this executor.
     */
    private final com.solraria.kaas.library.executor.ThreadExecutor scheduler;
    /**
     * Null when the one-argument constructor is used; the error handlers then pass
     * ApiUnauthorizedException through like any other error.
     */
    private final CloseSessionUseCase delegate;

    public UseCase(com.solraria.kaas.library.executor.ThreadExecutor scheduler) {
        this.scheduler = scheduler;
        this.delegate = null;
    }

    public UseCase(com.solraria.kaas.library.executor.ThreadExecutor scheduler,
                   CloseSessionUseCase delegate) {
        this.scheduler = scheduler;
        this.delegate = delegate;
    }

    public abstract String getName();

    /**
     * A single-value subclass overrides this; createSingleCallable calls it eagerly, so on a
     * subclass that only builds Flowables the exception surfaces when the callable is created, not
     * when it runs.
     */
    public Single<T> buildSingle(Params params) {
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    public com.solraria.kaas.library.Callable<T, Flowable<T>> createFlowableCallable(Params params) {
        // onErrorResumeNext comes before doOnError, so the error that gets logged is the one left
        // after recovery, for example the session-closed error built from the delegate rather than
        // the original unauthorized error.
        final Flowable<T> states = buildFlowable(params)
                .onErrorResumeNext(new Function<Throwable, Publisher<T>>() {
                    @Override
                    public Publisher<T> apply(Throwable throwable) throws Exception {
                        return onErrorFlowable(throwable);
                    }
                });
        // doOnNext logs every emitted item and doOnCancel logs an abort when the downstream
        // cancels; compose is last so the whole chain above it is subscribed on the executor.
        final Flowable<T> flowable = states
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logError(params, throwable);
                    }
                })
                .doOnNext(new Consumer<T>() {
                    @Override
                    public void accept(T result) throws Exception {
                        logSuccess(params, result);
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        logAborted(params);
                    }
                })
                .compose(upstream -> subscribeOnFlowable(upstream));
        return new FlowableCallable(flowable);
    }

    /**
     * A streaming subclass overrides this; calling createFlowableCallable without such an override
     * throws here immediately.
     */
    public Flowable<T> buildFlowable(Params params) {
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    public com.solraria.kaas.library.Callable<T, Single<T>> createSingleCallable(Params params) {
        // Same recovery-then-log order as the Flowable path, with doOnSuccess logging the single
        // result once.
        final Single<T> single = buildSingle(params)
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends T>>() {
                    @Override
                    public SingleSource<? extends T> apply(Throwable throwable) throws Exception {
                        return onErrorSingle(throwable);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logError(params, throwable);
                    }
                })
                .doOnSuccess(new Consumer<T>() {
                    @Override
                    public void accept(T result) throws Exception {
                        logSuccess(params, result);
                    }
                });
        // The dispose hook wraps the logged chain, so logAborted runs when a subscriber disposes
        // the Single, such as through cancel().
        final Single<T> returnSingle = new SingleDoOnDispose<>(single, new Action() {
            @Override
            public void run() throws Exception {
                logAborted(params);
            }
        }).compose(upstream -> subscribeOnSingle(upstream));
        return new SingleCallable(returnSingle);
    }

    // generic error handler
    // error throwable from Flowable source
    private Publisher<T> onErrorFlowable(Throwable throwable) throws Exception {
        // Only an ApiUnauthorizedException with a delegate present leads to reauthorization. The
        // delegate runs with null params, and its result, mapped through
        // ResultMapper.SESSION_CLOSED_FLOWABLE, replaces the error.
        if ((throwable instanceof ApiUnauthorizedException)
                && Utils.nonNull(delegate)) {
            return delegate.buildSingle(null)
                    .toFlowable()
                    .flatMap(ResultMapper.SESSION_CLOSED_FLOWABLE);
        } else {
            // Fails fast with a NullPointerException carrying this message if a null throwable
            // ever reaches the handler.
            Objects.requireNonNull(throwable, "throwable is null");
            return new FlowableError<>(Functions.justCallable(throwable));
        }
    }

    // generic error handler
    // error throwable from Single source
    private SingleSource<? extends T> onErrorSingle(Throwable throwable) throws Exception {
        // Same rule as the Flowable path, except that the delegate result goes through
        // ResultMapper.SESSION_CLOSED_SINGLE.
        if ((throwable instanceof ApiUnauthorizedException)
                && Utils.nonNull(delegate)) {
            return delegate.buildSingle(null)
                    .flatMap(ResultMapper.SESSION_CLOSED_SINGLE);
        } else {
            Objects.requireNonNull(throwable, "exception is null");
            return new SingleError<>(Functions.justCallable(throwable));
        }
    }

    // schedules flowable execution on the SDK executor
    private Publisher<T> subscribeOnFlowable(Flowable<T> flowable) {
        // Schedulers.from creates a new Scheduler around the executor on each call.
        return flowable.subscribeOn(Schedulers.from(scheduler));
    }

    // schedules single execution on the SDK executor
    private SingleSource<T> subscribeOnSingle(Single<T> single) {
        return single.subscribeOn(Schedulers.from(scheduler));
    }

    /**
     * Builds a Flowable that fails with SessionClosedException when subscribed; the exception is
     * created anew on each call.
     */
    public static Publisher sessionClosedFlowable(Boolean closed) throws Exception {
        SessionClosedException e = new SessionClosedException(
                "SDK session is closed, call KAAS#openSession() first");
        return new FlowableError<>(Functions.justCallable(e));
    }

    /**
     * Single counterpart of sessionClosedFlowable, failing with a newly created
     * SessionClosedException.
     */
    public static SingleSource sessionClosedSingle(Boolean closed) throws Exception {
        SessionClosedException e = new SessionClosedException(
                "SDK session is closed, call KAAS#openSession() first");
        return new SingleError<>(Functions.justCallable(e));
    }

    /**
     * Sets the log tag to getName first so the message is filed under the operation; params are
     * printed only when non-null.
     */
    private void logError(Params params, Throwable throwable) throws Exception {
        Plop.tag(getName());
        if (Utils.nonNull(params)) {
            Plop.e(throwable, "Error: %s.\nParams: %s",
                    throwable.getClass().getCanonicalName(), params.toString());
        } else {
            Plop.e(throwable, "Error: %s.", throwable.getClass().getCanonicalName());
        }
    }

    private void logAborted(Params params) throws Exception {
        Plop.tag(getName());
        if (Utils.nonNull(params)) {
            Plop.w("Aborted.\nParams: %s", params.toString());
        } else {
            Plop.w("Aborted");
        }
    }

    /**
     * Logs params and result through toString, or only the result when params is null.
     */
    private void logSuccess(Params params, T result) throws Exception {
        Plop.tag(getName());
        if (Utils.nonNull(params)) {
            Plop.i("Success.\nParams: %s.\nResult: %s", params.toString(), result.toString());
        } else {
            Plop.i("Success.\nResult: %s", result.toString());
        }
    }


    /**
     * Callable for operations that may emit several values; sync is rejected and work runs through
     * async or reactivex.
     */
    public final class FlowableCallable implements com.solraria.kaas.library.Callable<T, Flowable<T>> {
        private final Flowable<T> flowable;
        /**
         * Set by async; cancel disposes it.
         */
        private Disposable disposable;
        /**
         * Set when a reactivex() Flowable is subscribed; cancel cancels it.
         */
        private Subscription subscription;

        private State state = State.PENDING;

        public FlowableCallable(Flowable<T> flowable) {
            this.flowable = flowable;
        }

        @Override
        public final T sync() throws Throwable {
            throw new UnsupportedOperationException("This method may emit multiple values, " +
                    "use asynchronous execution");
        }

        @Override
        public final void async(com.solraria.kaas.library.Callback callback) {
            if (Utils.isNull(callback)) {
                throw new IllegalArgumentException("callback is null");
            }
            // State becomes RUNNING before subscribing, so a second async call on the same
            // callable is checked against RUNNING.
            checkStateNotRunning(state);
            this.state = State.RUNNING;
            // The doFinally action marks COMPLETED after completion, error or cancellation;
            // RequestMax requests an unbounded number of items, so the callback receives every
            // emission without backpressure.
            disposable = new FlowableDoFinally<>(flowable, new Action() {
                        @Override
                        public void run() throws Exception {
                            finish();
                        }
                    })
                    .subscribe(new CallbackConsumer(callback, 0), new CallbackConsumer(callback, 1),
                            Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
        }

        @Override
        public final Flowable<T> reactivex() {
            // The returned Flowable is cold: state turns RUNNING only when someone subscribes, and
            // doOnSubscribe keeps that Subscription so cancel() can stop it.
            checkStateNotRunning(state);
            return new FlowableDoFinally<>(flowable
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            markRunning(subscription);
                        }
                    }), new Action() {
                        @Override
                        public void run() throws Exception {
                            finishNow();
                        }
                    });
        }

        @Override
        public final void cancel() {
            // State is set to COMPLETED even if nothing is running; references are cleared after
            // release, so a repeated cancel does nothing further.
            state = State.COMPLETED;
            if (Utils.nonNull(disposable)) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = null;
            }
            if (Utils.nonNull(subscription)) {
                subscription.cancel();
                subscription = null;
            }
        }

        @Override
        public final State getState() {
            return state;
        }

        private void markRunning(Subscription subscription) throws Exception {
            this.subscription = subscription;
            this.state = State.RUNNING;
        }

        private void finishNow() throws Exception {
            this.state = State.COMPLETED;
        }

        private void finish() throws Exception {
            this.state = State.COMPLETED;
        }
    }

    /**
     * Callable for single-value operations; it supports async, sync and reactivex, and keeps one
     * Disposable that cancel releases.
     */
    public final class SingleCallable implements com.solraria.kaas.library.Callable<T, Single<T>> {
        private final Single<T> source;
        private Disposable disposable;
        private State state = State.PENDING;

        public SingleCallable(Single<T> source) {
            this.source = source;
        }

        // asynchronous execution method
        @Override
        public final void async(com.solraria.kaas.library.Callback callback) {
            if (Utils.isNull(callback)) {
                throw new IllegalArgumentException("callback is null");
            }
            checkStateNotRunning(state);
            this.state = State.RUNNING;
            // doFinally marks COMPLETED after success, error or disposal, so getState reflects the
            // end of any async run.
            disposable = source.doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    finish();
                }
            }).subscribe(new CallbackConsumer(callback, 2), new CallbackConsumer(callback, 3));
        }

        // synchronous execution method
        @Override
        public final T sync() throws Throwable {
            checkStateNotRunning(state);
            // Blocks the calling thread until the Single succeeds or fails.
            final BlockingMultiObserver<T> observer = new BlockingMultiObserver<>();
            // On subscribe it stores a disposable that both disposes upstream and pushes a
            // CancellationException into the blocked observer, so a cancel() from another thread
            // wakes blockingGet, which then throws that exception.
            Single<T> single = new SingleDoFinally<>(new SingleDoOnSubscribe<T>(source, new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {
                    markRunningAlt(Disposables.fromAction(new Action() {
                        @Override
                        public void run() throws Exception {
                            disposable.dispose();
                            observer.onError(new CancellationException("sync() was cancelled"));
                        }
                    }));
                }
            }), new Action() {
                @Override
                public void run() throws Exception {
                    finishAgain();
                }
            });
            single.subscribe(observer);
            // Returns the success value or throws the error the Single ended with.
            return observer.blockingGet();
        }

        @Override
        public final Single<T> reactivex() {
            checkStateNotRunning(state);
            // As in FlowableCallable.reactivex, state turns RUNNING only on subscription, and the
            // subscriber's Disposable is stored for cancel().
            return new SingleDoFinally<>(new SingleDoOnSubscribe<T>(source, new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {
                    markRunning(disposable);
                }
            }), new Action() {
                @Override
                public void run() throws Exception {
                    finishAgainNow();
                }
            });
        }

        // disposes the running subscription
        @Override
        public final void cancel() {
            // State is set to COMPLETED first; then the stored disposable, from async, sync or
            // reactivex, is disposed once and cleared.
            state = State.COMPLETED;
            if (Utils.nonNull(disposable)) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = null;
            }
        }

        @Override
        public final State getState() {
            return state;
        }

        private void markRunning(Disposable disposable) throws Exception {
            this.disposable = disposable;
            this.state = State.RUNNING;
        }

        private void markRunningAlt(Disposable disposable) throws Exception {
            this.disposable = disposable;
            this.state = State.RUNNING;
        }

        private void finish() throws Exception {
            this.state = State.COMPLETED;
        }

        private void finishAgain() throws Exception {
            this.state = State.COMPLETED;
        }

        private void finishAgainNow() throws Exception {
            this.state = State.COMPLETED;
        }
    }
}
