/*
 * Serves as a retryWhen handler: each error from the upstream is turned into a publisher, and an
 * item from that publisher resubscribes the upstream while an error ends it. Authentication and
 * lock-screen errors are handed to the UserAuthenticationController, whose request publishers
 * decide whether a retry happens. Any other error, or any error when the controller is null, is
 * passed straight through. If two minutes go by without a new item, the timeout fallback asks the
 * controller to cancel authentication.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public final class AuthenticationErrorHandler implements Function<Flowable<Throwable>, Publisher<Object>> {
  private UserAuthenticationController controller;
  
  public AuthenticationErrorHandler(UserAuthenticationController controller) {
    this.controller = controller;
  }
  
  private static void cancelAuthentication(UserAuthenticationController controller,
      Subscriber subscriber) {
    if (!Utils.nonNull(controller)) {
      return;
    }
    controller.requestCancelAuthentication();
  }
  
  private static Publisher mapError(UserAuthenticationController controller, Throwable throwable)
      throws Exception {
    // Checked first, so a null controller never reaches the instanceof branches below and every
    // error ends the retry.
    if (Utils.isNull(controller)) {
      return Flowable.error(throwable);
    } else if (throwable instanceof UserNotAuthenticatedException) {
      Plop.w("Request for user authentication");
      return controller.requestUserAuthentication();
    } else if (throwable instanceof NoSecureLockScreenException) {
      Plop.w("Request for user to setup lock screen");
      return controller.requestSecureLockScreen();
    } else {
      return Flowable.error(throwable);
    }
  }
  
  @Override
  public final Publisher<Object> apply(Flowable<Throwable> o) throws Exception {
    // The timeout restarts with each error item; on expiry, subscribing to the fallback lambda
    // triggers cancelAuthentication, which does nothing when the controller is null.
    return o.flatMap(throwable -> (Publisher<Object>) callMapError(this.controller, throwable)).timeout(
        2L, TimeUnit.MINUTES,
        subscriber -> cancelAuthentication(this.controller, subscriber));
  }
  
  public static Publisher callMapError(UserAuthenticationController controller,
      Throwable throwable) {
    try {
      return mapError(controller, throwable);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
