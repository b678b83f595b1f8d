/*
 * Answers every VirtualKeySource call by delegating to one VirtualKeyListCache, so fetched and
 * observed lists both come from the cache's streams and clear empties it.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.VirtualKeyListCache;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Source that reads and clears only the VirtualKeyListCache and never calls the network.
 */
final class CachedVirtualKeySource implements VirtualKeySource {

  private final VirtualKeyListCache cache;

  public CachedVirtualKeySource(
      VirtualKeyListCache cache) {
    this.cache = cache;
  }

  @Override
  public Single<List<VirtualKeyPrivate>> fetchVirtualKeys(List<String> clientDeviceIds) {
    // Builds the Single from the same cache stream that observeVirtualKeys returns.
    return cache.observeAll().m();
  }

  @Override
  public void clear() {
    cache.clear();
  }

  @Override
  public Flowable<List<VirtualKeyPrivate>> observeVirtualKeys() {
    // Hands back the cache's Flowable directly.
    return cache.observeAll();
  }

  @Override
  public Flowable<List<VirtualKeyPrivate>> observeVirtualKeysFor(String clientDeviceId) {
    // Per-device filtering is left to the cache.
    return cache.observeVirtualKeysFor(clientDeviceId);
  }

}
