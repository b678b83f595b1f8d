/*
 * Supplies objects for injection: each call to get builds a new sync instance from whatever
 * context the context provider returns at that moment.
 */
package com.solraria.kaas.library.b;

import android.content.Context;

import javax.inject.Provider;

public final class SyncFactory implements Provider
{
    public final Provider<Context> contextProvider;

    public SyncFactory(Provider<Context> contextProvider)
    {
        this.contextProvider = contextProvider;
    }
    
    public static SyncFactory create(Provider<Context> contextProvider)
    {
        return new SyncFactory(contextProvider);
    }

    @Override
    public final Object get()
    {
        return new sync(contextProvider.get());
    }

}
