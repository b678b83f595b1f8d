/*
 * Virtual key repository that calls RestApi and keeps the shared KeyedCache in step with it. A
 * load fetches the server list and a cache snapshot together, and mergeNewVirtualKeys passes both
 * to cache.replaceAll. Callers then receive data read back from the cache rather than the raw
 * response. Create and update put the server's returned key into the cache on success, while
 * revoke touches the cache only after the server answers. Cache-only operations throw
 * UnsupportedOperationException.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.KeyedCache;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

public final class NetworkVirtualKeyRepository
    implements VirtualKeyRepository {

  private final RestApi restApi;
  private final KeyedCache cache;

  public NetworkVirtualKeyRepository(final RestApi restApi,
                                     final KeyedCache cache) {
    this.restApi = restApi;
    this.cache = cache;
  }

  /**
   * Ignores the list, so revokeAndCache emits the server's revoke response once the cache step has
   * run.
   */
  private static RevokeVirtualKeyJsonResponse passThroughResponse(RevokeVirtualKeyJsonResponse response, List ops) throws Exception {
    return response;
  }

  @Override
  public final void clearVirtualKeys() {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  @Override
  public final Flowable<List<VirtualKeyPrivate>> observeVirtualKeys() {
    // Both sources are subscribed when the Flowable is. firstOrError takes only the current cache
    // snapshot, so a cache stream that completes empty fails the whole load. After merging,
    // flatMap switches to the live cache stream. ReplayingShare makes later subscribers share one
    // upstream and receive the last list immediately.
    return Single.zip(restApi.getVirtualKeys(), cache.getAll().firstOrError(),
        this::mergeNewVirtualKeys)
        .toFlowable()
        .flatMap(this::observeVirtualKeysPublisher)
        .compose(ReplayingShare.instance());
  }

  @Override
  public final Single<List<VirtualKeyPrivate>> loadVirtualKeys() {
    // Does the same fetch and merge as observeVirtualKeys. It ends with one cache snapshot taken
    // after the merge, so the result reflects what replaceAll stored.
    return new SingleFlatMap<>(Single.zip(restApi.getVirtualKeys(), cache.getAll().firstOrError(),
        this::mergeNewVirtualKeys), this::observeVirtualKeysSingle);
  }

  @Override
  public final Single<List<VirtualKeyPrivate>> loadVirtualKeysFor(final String clientDeviceId) {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  @Override
  public final Single<VirtualKeyPrivate> createVirtualKey(final CreateVirtualKeyJsonRequest request) {
    // doOnSuccess caches the created key only when the request succeeds. A failed request leaves
    // the cache untouched.
    return restApi.createVirtualKey(request).doOnSuccess(cache::put);
  }

  @Override
  public final Single<VirtualKeyPrivate> updateVirtualKey(final UpdateVirtualKeyJsonRequest request) {
    return restApi.updateVirtualKey(request).doOnSuccess(cache::put);
  }

  @Override
  public final Single<VirtualKeyPrivate> loadVirtualKey(final String id, boolean flagClientDevicePublicKeyOnline) {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  @Override
  public final Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(final RevokeVirtualKeyJsonRequest request) {
    // The cache is changed only after a successful server answer. A failed revoke never reaches
    // revokeAndCache.
    return restApi.revokeVirtualKey(request).flatMap(response -> revokeAndCache(request, response));
  }

  @Override
  public final Single<List<VirtualKeyPrivate>> cacheVirtualKeys(final List<VirtualKeyPrivate> virtualKeys) {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  /**
   * The merged list is discarded, and the single emitted value comes from the cache.
   */
  private SingleSource<List<VirtualKeyPrivate>> observeVirtualKeysSingle(final List content) throws Exception {
    return cache.getAll().firstOrError();
  }

  /**
   * The merged list is discarded; the returned stream keeps emitting whatever the cache holds.
   */
  private Publisher<List<VirtualKeyPrivate>> observeVirtualKeysPublisher(final List content) throws Exception {
    return cache.getAll();
  }

  private List mergeNewVirtualKeys(
      final List virtualKeys,
      final List cachedVirtualKeys) throws Exception {

    // Collect cached keys that no longer match any key returned by the network
    final List<VirtualKeyPrivate> updateList = new ArrayList<>();

    // Nested scan, with cost proportional to cached size times network size. Example: the cache
    // holds A v1 and B v2, and the network returns A v2 and B v2. A v1 has no match on both id and
    // version, so updateList becomes [A v1]. B v2 matches and stays out.
    for (VirtualKeyPrivate cached : (List<VirtualKeyPrivate>) cachedVirtualKeys) {
      boolean found = false;
      for (VirtualKeyPrivate virtualKey : (List<VirtualKeyPrivate>) virtualKeys) {
        if (virtualKey.getId().equals(cached.getId()) && virtualKey.getVirtualKeyVersion() == cached.getVirtualKeyVersion()) {
          found = true;
          break;
        }
      }
      if (!found) {
        updateList.add(cached);
      }
    }

    // Runs inside the zip combiner, so the cache is written as a side effect of every load, before
    // the stream reads it back.
    cache.replaceAll(updateList, virtualKeys);

    // Returns the network list, but both callers ignore it and read the cache instead.
    return virtualKeys;
  }

  private SingleSource<RevokeVirtualKeyJsonResponse> revokeAndCache(final RevokeVirtualKeyJsonRequest request,
                                                                    final RevokeVirtualKeyJsonResponse response) throws Exception {
    // Loads the cached keys under the revoke request's id and passes them to replaceAll with a
    // null second list. If this lookup fails, its error replaces the server's successful response.
    return cache.loadByKey(request.getId())
        .doOnSuccess(virtualKeys -> cache.replaceAll(virtualKeys, null))
        .map(virtualKeys -> passThroughResponse(response, virtualKeys));
  }

}
