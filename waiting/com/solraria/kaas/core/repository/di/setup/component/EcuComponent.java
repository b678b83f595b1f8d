package com.solraria.kaas.core.repository.di.setup.component;

import com.solraria.kaas.core.repository.RepositoryFactory;

import javax.inject.Singleton;

/**
 * {@link EcuComponent} is responsible for dependency injection.
 */
@Singleton
public interface EcuComponent {
    /**
     * Repeated calls on one component hand every RepositoryFactory the same shared instances.
     */
    void inject(RepositoryFactory repositoryFactory);
}
