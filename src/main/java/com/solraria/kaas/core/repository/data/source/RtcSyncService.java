/*
 * Contract for one sync round: send an RtcSyncJsonRequest and receive an RtcSyncPrivate through a
 * Single.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

public interface RtcSyncService {
  Single<RtcSyncPrivate> sync(RtcSyncJsonRequest request);
}
