/*
 * Keeps one shared RepositoryDatabase in a single enum constant. Only the first init call stores a
 * database, so later calls change nothing, and the getter returns null until init has run.
 */
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

public enum RepositoryDatabaseInstance {
    INSTANCE;
    private RepositoryDatabase repositoryDatabase;

    public final RepositoryDatabase getRepositoryDatabase() {
        return repositoryDatabase;
    }

    public final void init(RepositoryDatabase repositoryDatabase) {
        if (this.repositoryDatabase == null) {
            this.repositoryDatabase = repositoryDatabase;
        }
    }
}
