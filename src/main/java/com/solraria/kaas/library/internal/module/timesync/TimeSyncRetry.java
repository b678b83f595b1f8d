/*
 * Retry policy for retryWhen: each error is mapped either to a resubscribe signal or to a final
 * failure, and the count is kept per instance.
 */
package com.solraria.kaas.library.internal.module.timesync;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Objects;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

final class TimeSyncRetry implements Function<Flowable<Throwable>, Publisher<?>> {
    
    private int retryCount = 1;
    private int maxRetries = 5;

    public TimeSyncRetry(int maxRetries) { this.maxRetries = maxRetries; }

    /**
     * With maxRetries 5 and retryCount starting at 1, timeouts one to four each emit the
     * throwable, which triggers a resubscription and raises the count to 5. The fifth error of any
     * kind then fails the stream and resets the count to 1. A non-timeout error below the cap
     * fails at once without being counted.
     */
    private Publisher retryOn(int maxRetries, Throwable throwable) throws Exception {
        
        if (retryCount >= maxRetries) {
            Plop.e("Time synchronization reach maximum retry");
            retryCount = 1;
            return Flowable.error(throwable);
        } else if (throwable instanceof TimeoutException) {
            Plop.w("Time synchronization retrying...");
            retryCount++;
            Objects.requireNonNull(throwable, "item is null");
            return Flowable.just(throwable);
        }

        return Flowable.error(throwable);
    }

    @Override
    public final Publisher<?> apply(Flowable<Throwable> throwable) throws Exception {
        final int maxRetries = this.maxRetries;
        return throwable.flatMap(new Function(){
            public final Object apply(Object t) throws Exception {
                return TimeSyncRetry.this.retryOn(maxRetries, (Throwable) t);
            }
        });
    }

}
