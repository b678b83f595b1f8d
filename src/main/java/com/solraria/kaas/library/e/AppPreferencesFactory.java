/*
 * A Provider that builds a new AppPreferences from the injected Context on each get() call. A
 * single shared instance depends on whoever holds this provider caching the result.
 */
package com.solraria.kaas.library.e;

import android.content.Context;

import javax.inject.Provider;

public final class AppPreferencesFactory implements Provider {
    private final Provider<Context> contextProvider;

    private AppPreferencesFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static AppPreferencesFactory create(Provider<Context> contextProvider) {
        return new AppPreferencesFactory(contextProvider);
    }

    @Override
    public final Object get() {
        return new AppPreferences(contextProvider.get());
    }
}
