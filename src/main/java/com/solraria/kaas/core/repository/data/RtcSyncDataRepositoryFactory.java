/*
 * Builds a new RtcSyncDataRepository on each get() call, handing it an RtcSyncServiceFactory
 * fetched from the wrapped provider at that moment.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.source.RtcSyncServiceFactory;

import javax.inject.Provider;

public final class RtcSyncDataRepositoryFactory implements Provider {
    private final Provider<RtcSyncServiceFactory> validityStartDateProvider;

    private RtcSyncDataRepositoryFactory(Provider<RtcSyncServiceFactory> validityStartDateProvider) {
        this.validityStartDateProvider = validityStartDateProvider;
    }

    @Override
    public final Object get() {
        return new RtcSyncDataRepository(validityStartDateProvider.get());
    }

    /**
     * This is the static entry point because the constructor is private. The provider is stored as
     * given and is not queried until get().
     */
    public static RtcSyncDataRepositoryFactory create(
            Provider<RtcSyncServiceFactory> validityStartDateProvider) {
        return new RtcSyncDataRepositoryFactory(validityStartDateProvider);
    }

}
