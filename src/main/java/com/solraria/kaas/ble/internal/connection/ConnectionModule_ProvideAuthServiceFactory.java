/*
 * Provider for AuthService: each get obtains an AuthServiceImpl from the wrapped provider and
 * passes it through ConnectionModule.provideAuthService. The static provideAuthService makes that
 * module call and throws NullPointerException if it returns null, and create is a plain shortcut
 * for the constructor.
 */
package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.auth.AuthServiceImpl;

import java.util.Objects;

import javax.inject.Provider;

public final class ConnectionModule_ProvideAuthServiceFactory implements Provider<AuthService> {
  private final ConnectionModule module;

  private final Provider<AuthServiceImpl> authServiceProvider;

  public ConnectionModule_ProvideAuthServiceFactory(ConnectionModule module,
      Provider<AuthServiceImpl> authServiceProvider) {
    this.module = module;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public AuthService get() {
    // A new implementation is requested on each call unless the wrapped provider caches one
    // itself.
    return provideAuthService(module, authServiceProvider.get());
  }

  public static ConnectionModule_ProvideAuthServiceFactory create(ConnectionModule module,
      Provider<AuthServiceImpl> authServiceProvider) {
    return new ConnectionModule_ProvideAuthServiceFactory(module, authServiceProvider);
  }

  public static AuthService provideAuthService(ConnectionModule instance,
      AuthServiceImpl authService) {
    AuthService service = instance.provideAuthService(authService);
    Objects.requireNonNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
