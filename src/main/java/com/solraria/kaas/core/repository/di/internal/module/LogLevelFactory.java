package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.HttpLogLevel;

import javax.inject.Provider;

/**
 * A factory for creating HttpLogLevel objects.
 */
public final class LogLevelFactory implements Provider {
  private final RepositoryModule module;

  private LogLevelFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    // The module stores the log level unchecked, so a null passed to its constructor first fails
    // here.
    HttpLogLevel provided = module.logLevel();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Creates a new LogLevelFactory valid for a given module .
   *
   * @param module the repository module
   * @return A new LogLevelFactory object.
   */
  public static LogLevelFactory create(RepositoryModule module) {
    return new LogLevelFactory(module);
  }
}
