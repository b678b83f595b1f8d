/*
 * Decides whether a failed TLS handshake is tried again, used as the retryWhen handler. Each error
 * waits the configured delay first. A TlsHandshakeException or a TimeoutException then emits an
 * item, which makes retryWhen subscribe to the handshake again. Reaching maxRetries, or any other
 * error, ends the stream with that error.
 */
package com.solraria.kaas.core.security.c.d;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Retry policy for the TLS handshake
 */
final class RetryFunction implements Function {
	private int delay, maxRetries, retryCount;
	private TimeUnit delayUnit;
	private SecureSessionController owner;

	public RetryFunction(SecureSessionController owner, int delay, TimeUnit delayUnit, int maxRetries) {
		this.owner = owner;
		this.delay = delay;
		this.delayUnit = delayUnit;
		this.maxRetries = maxRetries;
		this.retryCount = 0;
	}

	@Override
	public final Object apply(Object onSubscribe) throws Exception {

		return ((Flowable<Throwable>) onSubscribe)
				.delay(delay, delayUnit)
				.flatMap(throwable -> {
					// This is checked before the error type, so with maxRetries 0 the first
					// failure is passed on. With 2, the first two failures retry (count 0 to 1 to
					// 2) and the third one ends the stream.
					if(retryCount >= maxRetries) {		// cannot retry anymore
						Plop.e("Error during tls handshake and reach maximum retry (%d)", maxRetries, throwable);
						retryCount = 0;
						return Flowable.error(throwable);
					}
					else if(throwable instanceof SecureSessionController.TlsHandshakeException) {	// handshake failed
						Plop.d("Retry tls handshake after TlsHandshakeException (retry number = %d)", retryCount);
						retryCount++;
						// retryWhen ignores the emitted value; any item starts another attempt.
						return Flowable.just(((SecureSessionController.TlsHandshakeException) throwable).result);
					}
					else if(throwable instanceof TimeoutException){		// handshake time out
						Plop.d("Retry tls handshake after TimeoutException (retry number = %d)", retryCount);
						retryCount++;
						return Flowable.just(new SecureSessionController.TlsHandshakeException());
					}

					return Flowable.error(throwable);
				});
	}
}
