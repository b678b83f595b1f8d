/*
 * Serves virtual keys from a KeyedCache as the local VirtualKeyRepository. Reads, clears and the
 * cacheVirtualKeys write go straight to the cache. Loading all keys, create, update and revoke
 * throw UnsupportedOperationException, so callers must send those operations to another
 * implementation.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.KeyedCache;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.List;
import java.util.concurrent.Callable;

final class CachedVirtualKeyRepository implements VirtualKeyRepository {

  /**
   * The only state here. The factory gives this same cache instance to the network repository, so
   * writes made there are visible through this class.
   */
  private final KeyedCache cache;

  public CachedVirtualKeyRepository(final KeyedCache cache) {
    this.cache = cache;
  }


  @Override
  public final Single<List<VirtualKeyPrivate>> loadVirtualKeys() {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  @Override
  public final void clearVirtualKeys() {
    cache.clear();
  }

  @Override
  public final Flowable<List<VirtualKeyPrivate>> observeVirtualKeys() {
    return cache.getAll();
  }

  @Override
  public final Single<List<VirtualKeyPrivate>> loadVirtualKeysFor(final String clientDeviceId) {
    // Looks up by client device id and yields a list. loadVirtualKey also goes through loadByKey,
    // but it takes a key id plus a flag and yields one key.
    return cache.loadByKey(clientDeviceId);
  }

  @Override
  public final Single<VirtualKeyPrivate> updateVirtualKey(final UpdateVirtualKeyJsonRequest request) {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  @Override
  public final Single<VirtualKeyPrivate> createVirtualKey(final CreateVirtualKeyJsonRequest request) {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  @Override
  public final Single<VirtualKeyPrivate> loadVirtualKey(final String id, boolean flagClientDevicePublicKeyOnline) {
    return cache.loadByKey(id, flagClientDevicePublicKeyOnline);
  }

  @Override
  public final Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(final RevokeVirtualKeyJsonRequest request) {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  @Override
  public final Single<List<VirtualKeyPrivate>> cacheVirtualKeys(final List<VirtualKeyPrivate> virtualKeys) {
    // The save is deferred. Nothing reaches the cache until the returned Single is subscribed, and
    // each new subscription saves the list again.
    Callable<List<VirtualKeyPrivate>> callable = () -> cacheAndReturn(virtualKeys);
    return new SingleFromCallable<>(callable);
  }

  /**
   * Saves the list and returns the same list, so the Single emits exactly what was cached. An
   * exception thrown by saveAll becomes the Single's error.
   */
  private List cacheAndReturn(List content) throws Exception {
    cache.saveAll(content);
    return content;
  }

}
