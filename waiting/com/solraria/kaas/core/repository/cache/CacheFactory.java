/*
 * Injection provider that builds a Cache around a RepositoryDatabase; each get call takes a
 * database from the wrapped provider and returns a new Cache.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import javax.inject.Provider;

public final class CacheFactory implements Provider
{
    private final Provider<RepositoryDatabase> databaseProvider;

    private CacheFactory(Provider<RepositoryDatabase> provider)
    {
        databaseProvider = provider;
    }

    /**
     * The constructor is private, so instances come only from here.
     */
    public static CacheFactory create(Provider<RepositoryDatabase> provider)
    {
        return new CacheFactory(provider);
    }

    @Override
    public Object get()
    {
        return new Cache(databaseProvider.get());
    }
}
