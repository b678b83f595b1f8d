/*
 * Exposes the module's Room database through get() and takes no provider input. Each call runs the
 * module's full build again, which also registers the new database with
 * RepositoryDatabaseInstance.
 */
package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import javax.inject.Provider;

public final class RepositoryDatabaseFactory implements Provider {
  private final RepositoryModule module;

  private RepositoryDatabaseFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    RepositoryDatabase provided = module.database();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Only the module is kept, so no database is built until get() runs.
   */
  public static RepositoryDatabaseFactory create(RepositoryModule module) {
    return new RepositoryDatabaseFactory(module);
  }
}
