/*
 * Builds EcuCommandCacheImpl instances for injection: create() wraps a RepositoryDatabase
 * provider, and each get() asks that provider for a database and returns a new cache built on it,
 * typed as Object through the raw Provider.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import javax.inject.Provider;

public final class EcuCommandCacheImpl_Factory implements Provider {
    private final Provider<RepositoryDatabase> databaseProvider;

    private EcuCommandCacheImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static EcuCommandCacheImpl_Factory create(Provider<RepositoryDatabase> provider) {
        return new EcuCommandCacheImpl_Factory(provider);
    }

    @Override
    public final Object get() {
        RepositoryDatabase database = this.databaseProvider.get();
        return new EcuCommandCacheImpl(database);
    }
}
