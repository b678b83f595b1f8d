/*
 * Serves ECU-message reads only from the EcuCommandCache given to its constructor: the
 * all-messages stream and the per-device stream come straight from the cache, clearEcuCommands
 * empties it, and the multi-device lookup is refused.
 */
package com.solraria.kaas.core.repository.data.e;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * The local ECU-message store: reads and clears only the EcuCommandCache, never the network, like
 * CachedVirtualKeyRepository for keys.
 */
final class EcuCommandSetter implements EcuCommandSource {

    private final EcuCommandCache cache;

    EcuCommandSetter(EcuCommandCache cache) {
        this.cache = cache;
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> observeEcuCommands() {
        return cache.observeAllEcuCommands();
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> fetchEcuCommands(String deviceId) {
        return cache.loadEcuCommands(deviceId);
    }

    /**
     * Always throws, so a caller that needs messages for several devices must route the call to
     * another EcuCommandSource.
     */
    @Override
    public Single<List<EcuMessagePrivate>> fetchEcuCommandsForDevices(List<String> devices) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public void clearEcuCommands() {
        cache.clear();
    }
}
