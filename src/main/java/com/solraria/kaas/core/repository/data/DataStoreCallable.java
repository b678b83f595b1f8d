/*
 * Selects a virtual-key data store lazily from VirtualKeyRepositoryFactory. call() returns a local
 * store for kind 0, 1 or 3, and a cloud store for kind 2 or any other value.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.source.VirtualKeyRepositoryFactory;

import java.util.concurrent.Callable;

public final class DataStoreCallable implements Callable {
    public final int kind;
    public final VirtualKeyRepositoryFactory factory;

    public DataStoreCallable(VirtualKeyRepositoryFactory factory, int kind) {
        this.kind = kind;
        this.factory = factory;
    }

    @Override
    public final Object call() {
        // The store is created only when call() runs. Wrapping this in a FromCallable source
        // therefore delays creation until subscription.
        switch (kind) {
            case 0:
                return factory.createLocalDataStore();
            case 1:
                return factory.createLocalDataStore();
            case 2:
                return factory.createCloudDataStore();
            case 3:
                return factory.createLocalDataStore();
            default:
                return factory.createCloudDataStore();
        }
    }

}
