/*
 * Used as a flatMap function over private virtual keys. For each key it rebuilds the signed byte
 * layout with GetVirtualKeysUseCase.toKeyBytes, decodes the key's middleware signature, and asks
 * the SecurityController to verify it against the middleware public key kept in AppPreferences.
 * The Boolean result goes to DispatchFunction2 built around the key. checkSignature turns such a
 * result into either the key itself or a SecurityException.
 */
package com.solraria.kaas.library.a;

import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.e.AppPreferences;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleError;
import io.reactivex.internal.operators.single.SingleJust;

import java.util.Objects;

public final class SignatureVerifier implements Function {
  private AppPreferences sessionState;
  private SecurityController securityController;
  
  public SignatureVerifier(AppPreferences sessionState,
      SecurityController securityController) {
    this.sessionState = sessionState;
    this.securityController = securityController;
  }
  
  private static SingleSource checkSignature(VirtualKeyPrivate vkp, Boolean valid)
      throws Exception {
    // Unboxing: a null Boolean here throws a NullPointerException rather than taking the error
    // branch.
    if (valid) {
      Objects.requireNonNull(vkp, "item is null");
      return new SingleJust<>(vkp);
    } else {
      com.solraria.kaas.core.security.exception.SecurityException exception =
          new com.solraria.kaas.core.security.exception.SecurityException(
              "Invalid virtual key signature");
      return new SingleError<>(Functions.justCallable(exception));
    }
  }
  
  @Override
  public final Object apply(Object o) throws Exception {
    VirtualKeyPrivate vkp = (VirtualKeyPrivate) o;
    // The stored key must be present; with the null default, Base64.decode throws before any
    // verification starts, and the error ends the stream.
    byte[] libraryPublicKey = Base64.decode(
        sessionState.getString(
            AppPreferences.Key.MIDDLEWARE_PUBLIC, null),
        Base64.DEFAULT
    );
    
    byte[] keyBytes = com.solraria.kaas.library.usecase.GetVirtualKeysUseCase.toKeyBytes(vkp);
    byte[] signature = Base64.decode(vkp.getSignatureMiddleware(), Base64.DEFAULT);
    
    return securityController.verifyData(libraryPublicKey, keyBytes, signature)
        .flatMap(new DispatchFunction2(vkp))
        .toFlowable();
  }
  
  /**
   * Lets callers without a throws clause run checkSignature; checked exceptions still propagate
   * unchanged through rethrow.
   */
  public static SingleSource callCheckSignature(VirtualKeyPrivate vkp, Boolean valid) {
    try {
      return checkSignature(vkp, valid);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
