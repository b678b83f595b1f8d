/*
 * Binds RestApi by taking a RestApiImpl from the injected provider and returning it through the
 * module's pass-through method, typed as the interface.
 */
package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImpl;

import javax.inject.Provider;

public final class RestApiFactory implements Provider {
  private final RepositoryModule module;

  private final Provider<RestApiImpl> instanceProvider;

  private RestApiFactory(RepositoryModule module,
      Provider<RestApiImpl> instanceProvider) {
    this.module = module;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public final Object get() {
    // get() returns Object because the class implements the raw Provider type, so callers must
    // cast the result to RestApi.
    RestApi provided = module.restApi(instanceProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static RestApiFactory create(RepositoryModule module,
      Provider<RestApiImpl> instanceProvider) {
    return new RestApiFactory(module, instanceProvider);
  }
}
