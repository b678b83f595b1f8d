/*
 * RtcSyncService that hands each sync request straight to RestApi.getRtcSync. It returns that
 * Single unchanged, with no caching or retry layered on top.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

public final class NetworkRtcSyncService implements RtcSyncService {

  private final RestApi restApi;

  public NetworkRtcSyncService(final RestApi restApi) {
    this.restApi = restApi;
  }

  @Override
  public final Single<RtcSyncPrivate> sync(final RtcSyncJsonRequest request) {
    return restApi.getRtcSync(request);
  }
}
