/*
 * Turns RxJava Observables into suspend functions. Each one subscribes on the Rx io scheduler,
 * waits only for the first emission, and disposes the subscription if the coroutine is cancelled.
 */
package com.briraren.app.core.util

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Returns true once the first item arrives. On error it returns false, or rethrows the error
 * itself when rethrowErrors is set.
 */
suspend fun Observable<*>.observeAsBoolean(rethrowErrors: Boolean = false): Boolean {
    return withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { cont ->
            val disposable = subscribeOn(Schedulers.io()).take(1).subscribe(
                {
                    //on next value, meaning operation succeeded
                    cont.resume(true)
                },
                { throwable ->
                    //on error
                    if (rethrowErrors) {
                        cont.resumeWithException(throwable)
                    } else {
                        cont.resume(false)
                    }
                })
            cont.invokeOnCancellation { disposable.dispose() }
        }
    }
}

/**
 * Returns the first item, or null if the Observable completes without emitting, and rethrows any
 * error.
 */
suspend fun <T : Any> Observable<T>.observeWithCoroutine(): T? {
    return withContext(Dispatchers.IO) {
        // take(1) completes right after its one item, so onComplete also fires after onNext. The
        // isActive check there skips that second resume, which the continuation would reject.
        suspendCancellableCoroutine { cont ->
            val disposable = subscribeOn(Schedulers.io()).take(1).subscribe(
                { result: T? ->
                    //on next value, meaning operation succeeded
                    cont.resume(result)
                },
                { throwable ->
                    //on error
                    cont.resumeWithException(throwable)
                },
                {
                    //on completion without a value
                    if (cont.isActive) cont.resume(null)
                })
            cont.invokeOnCancellation { disposable.dispose() }
        }
    }
}
