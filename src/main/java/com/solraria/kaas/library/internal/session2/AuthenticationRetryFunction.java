/*
 * Drives retryWhen for a TLS session open. Each error is first filtered: only
 * user-not-authenticated errors, from either the Android keystore or the core security layer, go
 * on, and only when a UserAuthenticationController was given. For those, the user is asked to
 * authenticate. A true answer emits an item that makes retryWhen resubscribe, while a false answer
 * or a two-minute wait with no answer ends the stream with the original error.
 */
package com.solraria.kaas.library.internal.session2;

import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

/**
 * Retries the TLS session when the user has to authenticate first.
 */
final class AuthenticationRetryFunction implements Function<Flowable<Throwable>, Publisher<?>> {

    private UserAuthenticationController userAuthentication;

    public AuthenticationRetryFunction(UserAuthenticationController controller) {
        userAuthentication = controller;
    }

    /**
     * Returning the error as an item keeps it on the retry path, and returning a failed Flowable
     * stops retrying. Both exception types are handled alike, and a missing controller is logged
     * and stops the retry.
     */
    private static Publisher<Throwable> retryOnAuthenticationError(UserAuthenticationController userAuth,
            Throwable error) throws Exception {
        if (error instanceof UserNotAuthenticatedException) {
            if (Utils.isNull(userAuth)) {
                Plop.e(error, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(error);
            }
            return Flowable.just(error);
        }
        if (error instanceof com.solraria.kaas.core.security.exception.UserNotAuthenticatedException) {
            if (Utils.isNull(userAuth)) {
                Plop.e(error, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(error);
            }
            return Flowable.just(error);
        }
        return Flowable.error(error);
    }

    /**
     * Maps the user's answer to the retry signal. True emits TRUE, which retryWhen treats as
     * resubscribe, and false replays the original error so the session open fails with it.
     */
    private static Publisher<Boolean> resolveRetryGate(Throwable error, Boolean authenticated) throws Exception {
        if (!authenticated) {
            return Flowable.error(error);
        }
        return Flowable.just(Boolean.TRUE);
    }

    private static void cancelAuthentication(UserAuthenticationController userAuth, Subscriber<?> subscriber) {
        userAuth.requestCancelAuthentication();
    }

    private Publisher<Boolean> requestAuthenticationRetry(UserAuthenticationController userAuth,
            Throwable throwable) throws Exception {
        Flowable<Boolean> authentication = userAuth.requestUserAuthentication();
        UserAuthenticationController controller = this.userAuthentication;
        // On timeout the pending user authentication request is cancelled
        return authentication
                .timeout(2L, TimeUnit.MINUTES, subscriber -> {
                    cancelAuthentication(controller, subscriber);
                    // Feeding the original error to the subscriber makes a timeout end the retry
                    // stream with the error that started it, rather than with a TimeoutException.
                    Flowable.<Boolean>error(throwable).subscribe(subscriber);
                })
                .flatMap(authenticated -> resolveRetryGate(throwable, authenticated));
    }

    @Override
    public final Publisher<?> apply(Flowable<Throwable> flowable) throws Exception {
        UserAuthenticationController controller = this.userAuthentication;
        Flowable<Throwable> errors = flowable.flatMap(e -> retryOnAuthenticationError(controller, e));
        UserAuthenticationController retryController = this.userAuthentication;
        return errors.flatMap(e -> requestAuthenticationRetry(retryController, e));
    }

}
