/*
 * A Provider that builds a new SecureStore from the injected Context on each get() call. A single
 * shared instance depends on whoever holds this provider caching the result.
 */
package com.solraria.kaas.library.e;

import android.content.Context;

import javax.inject.Provider;

public final class SecureStoreFactory implements Provider {
    private final Provider<Context> contextProvider;
    
    private SecureStoreFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }
    
    public static SecureStoreFactory create(Provider<Context> contextProvider) {
        return new SecureStoreFactory(contextProvider);
    }

    @Override
    public final Object get() {
        return new SecureStore(contextProvider.get());
    }
}
