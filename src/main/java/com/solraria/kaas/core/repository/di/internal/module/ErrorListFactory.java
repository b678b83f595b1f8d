package com.solraria.kaas.core.repository.di.internal.module;

import java.util.List;

import javax.inject.Provider;

/**
 * A factory for the error list.
 */
public final class ErrorListFactory implements Provider {
  private final RepositoryModule module;

  private ErrorListFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    // The list comes from Arrays.asList and cannot be null once the module is built. This check
    // guards against the accessor changing.
    List<Throwable> provided = module.errors();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Creates a new ErrorListFactory valid for a given module .
   *
   * @param module the repository module
   * @return A new ErrorListFactory object.
   */
  public static ErrorListFactory create(RepositoryModule module) {
    return new ErrorListFactory(module);
  }
}
