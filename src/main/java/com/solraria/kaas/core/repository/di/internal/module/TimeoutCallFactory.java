package com.solraria.kaas.core.repository.di.internal.module;

import javax.inject.Provider;

/**
 * A factory for timeout policy
 */
public final class TimeoutCallFactory implements Provider {
  private final RepositoryModule module;


  private TimeoutCallFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    // The long is autoboxed to Long, so it can never be null and needs no null check.
    return module.timeoutCall();
  }


  /**
   * @param module the repository module
   * @return {@link TimeoutCallFactory}
   */
  public static TimeoutCallFactory create(RepositoryModule module) {
    return new TimeoutCallFactory(module);
  }
}
