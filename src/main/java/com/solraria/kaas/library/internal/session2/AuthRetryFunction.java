/*
 * Drives retries of a TLS session open that failed because the user was not authenticated, as the
 * retryWhen handler in RabbitAuthenticationController.openTlsSession. Each upstream error first
 * passes through UserAuthErrorFunction, which lets only the two not-authenticated exception types
 * through. It then goes through EcuMessageFunction with selector 0, which asks the user to
 * authenticate. A true answer emits a value, which makes retryWhen resubscribe. A false answer, a
 * two-minute timeout or any other error type ends with the original error. The static invoke
 * methods let those adapter classes call the private steps.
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

final class AuthRetryFunction implements Function<Flowable<Throwable>, Publisher<?>> {

    private UserAuthenticationController userAuthentication;

    public AuthRetryFunction(UserAuthenticationController userAuthentication) {
        this.userAuthentication = userAuthentication;

    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> throwableAuthRequired) throws Exception {
        final UserAuthenticationController controller = userAuthentication;
        return throwableAuthRequired
                .flatMap(new UserAuthErrorFunction(controller, 0))
                .flatMap(new EcuMessageFunction(this, controller));
    }

    private Publisher retryAfterAuthentication(UserAuthenticationController userAuthentication, Throwable ex) throws Exception {
        return userAuthentication.requestUserAuthentication()
                .timeout(2, TimeUnit.MINUTES, subscriber -> {
                    new UserAuthPublisher(this.userAuthentication, 0).subscribe(subscriber);
                    Flowable.<Boolean>error(ex).subscribe(subscriber);
                })
                .flatMap(new UserAuthResultFunction(ex, 0));
    }

    private static void cancelAuthentication(UserAuthenticationController controller, Subscriber subscriber) {
        controller.requestCancelAuthentication();
    }

    private static Publisher handleUserNotAuthenticated(UserAuthenticationController userAuthentication,
                                                        Throwable throwable) throws Exception {

        // The Android keystore exception and the library's own exception of the same simple name
        // both lead to a user prompt, but only when a controller exists. With a null controller
        // the error is logged and passed on, so no retry happens.
        if (throwable instanceof UserNotAuthenticatedException) {
            if (Utils.isNull(userAuthentication)) {
                Plop.e(throwable, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(throwable);
            }

            return Flowable.just(throwable);
        } else if (throwable instanceof com.solraria.kaas.core.security.exception.UserNotAuthenticatedException) {
            if (Utils.isNull(userAuthentication)) {
                Plop.e(throwable, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(throwable);
            }

            return Flowable.just(throwable);
        }

        // Any other error type ends retrying at once with that error.
        return Flowable.error(throwable);
    }

    private static Publisher toErrorPublisher(Throwable throwable, Boolean canRetry) throws Exception {

        // With canRetry false the saved error ends the retry; with true, a single value tells
        // retryWhen to resubscribe the session open.
        if (!canRetry) {
            return Flowable.error(throwable);
        }

        return Flowable.just(true);
    }

    // Entry points for the function and publisher classes; checked exceptions are rethrown unchanged
    public static Publisher invokeToErrorPublisher(Throwable throwable, Boolean canRetry) {
        try {
            return toErrorPublisher(throwable, canRetry);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Publisher invokeRetryAfterAuthentication(AuthRetryFunction function,
                                                           UserAuthenticationController userAuthentication, Throwable ex) {
        try {
            return function.retryAfterAuthentication(userAuthentication, ex);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void invokeCancelAuthentication(UserAuthenticationController controller, Subscriber subscriber) {
        cancelAuthentication(controller, subscriber);
    }

    public static Publisher invokeHandleUserNotAuthenticated(UserAuthenticationController userAuthentication,
                                                             Throwable throwable) {
        try {
            return handleUserNotAuthenticated(userAuthentication, throwable);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Erasure turns the cast into a no-op, so checked exceptions leave unchanged. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...) so the compiler
     * sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
