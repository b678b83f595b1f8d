package com.solraria.kaas.core.repository.di.internal.module;

import javax.inject.Provider;

/**
 * A factory for retry number policy
 */
public final class RetryNumberFactory implements Provider {
  private final RepositoryModule module;


  private RetryNumberFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    // The int is autoboxed to Integer, so it can never be null and needs no null check.
    return module.retryNumber();
  }


  /**
   * @param module the repository module
   * @return {@link RetryNumberFactory}
   */
  public static RetryNumberFactory create(RepositoryModule module) {
    return new RetryNumberFactory(module);
  }
}
