/*
 * Supplies KeyedCacheImpl instances for injection: create() stores a RepositoryDatabase provider,
 * and every get() pulls a database from it and returns a new KeyedCacheImpl, typed as Object
 * through the raw Provider.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import javax.inject.Provider;

public final class KeyedCacheImpl_Factory implements Provider {
    private final Provider<RepositoryDatabase> databaseProvider;

    private KeyedCacheImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static KeyedCacheImpl_Factory create(Provider<RepositoryDatabase> provider) {
        return new KeyedCacheImpl_Factory(provider);
    }

    @Override
    public final Object get() {
        RepositoryDatabase database = this.databaseProvider.get();
        return new KeyedCacheImpl(database);
    }
}
