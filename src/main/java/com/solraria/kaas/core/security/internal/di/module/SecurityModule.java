/*
 * Builds each security object the injector needs from one Context and one number: keystore
 * manager, RxSecurityCore, slot storage, id store, authenticator, secure session and key manager.
 * The Provide*Factory classes call these methods; the @Singleton markers add no caching inside the
 * methods, each of which creates a new object per call except provideSharedDevice, which returns
 * its argument.
 */
package com.solraria.kaas.core.security.internal.di.module;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.solraria.kaas.core.security.c.d.SecureSession;
import com.solraria.kaas.core.security.c.d.SecureSessionController;
import com.solraria.kaas.core.security.contactless.desfire.DesfireAuthenticator;
import com.solraria.kaas.core.security.contactless.desfire.DesfireAuthenticatorImpl;
import com.solraria.kaas.core.security.controller.DefaultKeyManager;
import com.solraria.kaas.core.security.controller.KeyManager;
import com.solraria.kaas.core.security.controller.storage.ClassResolver;
import com.solraria.kaas.core.security.controller.storage.EncryptedKeyStorage;
import com.solraria.kaas.core.security.controller.storage.IdStore;
import com.solraria.kaas.core.security.controller.storage.KeyStorage;
import com.solraria.kaas.core.security.core.RxSecurityCore;
import com.solraria.kaas.core.security.vault.keystore.AndroidKeystoreManager;
import com.solraria.kaas.core.security.vault.keystore.KeystoreManager;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Singleton;

/**
 * Builds the security objects from one Context and one number. The number is passed only to
 * the keystore vault (AndroidKeystoreManager), as its key validity in seconds.
 */
public class SecurityModule {
  private final Context context;
  private final int number;

  public SecurityModule(Context context, int number) {
    this.context = context;
    this.number = number;
  }

  @Singleton
  public KeystoreManager provideSerialNumber() {
    return new AndroidKeystoreManager(number);
  }

  @Singleton
  public RxSecurityCore provideEcuCommandPrivate() {
    return new RxSecurityCore();
  }

  @Singleton
  public KeyStorage provideEcuMessage() {
    try {
      try {
        // Only GeneralSecurityException and IOException trigger the fallback; any other exception
        // skips it and reaches the outer catch.
        return new EncryptedKeyStorage(context);
      } catch (GeneralSecurityException | IOException e) {
        Plop.e(e);
        // Fall back to a storage class resolved at runtime, built with the same context.
        try {
          Object[] args = {context};
          // The resolved class must declare a constructor taking a Context; it receives the same
          // context EncryptedKeyStorage would have used.
          return (KeyStorage) ((Class<?>) ClassResolver.resolve((char) Color.green(0),
              TextUtils.getTrimmedLength("") + 56, ViewConfiguration.getMaximumFlingVelocity() >> 16))
              .getDeclaredConstructor(Context.class).newInstance(args);
        } catch (Throwable reflectionError) {
          // Reflection wraps constructor failures in InvocationTargetException, so the underlying
          // cause is rethrown when present; otherwise the reflection error itself is.
          Throwable cause = reflectionError.getCause();
          if (cause != null) {
            throw cause;
          }
          throw reflectionError;
        }
      }
    } catch (Throwable throwable) {
      // Rethrows checked and unchecked throwables unchanged without declaring them.
      throw sneakyThrow(throwable);
    }
  }

  @Singleton
  public IdStore provideId() {
    return new IdStore(context);
  }

  @Singleton
  public DesfireAuthenticator provideSharedDeviceCommand(
      RxSecurityCore ecp) {
    return new DesfireAuthenticatorImpl(ecp);
  }

  @Singleton
  public SecureSession provideEncodedCommand(
      RxSecurityCore ecp) {
    return new SecureSessionController(ecp);
  }

  public KeyManager provideSharedDevice(DefaultKeyManager impl) {
    return impl;
  }

  /**
   * Type erasure makes the cast unchecked, so the throwable is thrown as-is; the RuntimeException
   * return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
