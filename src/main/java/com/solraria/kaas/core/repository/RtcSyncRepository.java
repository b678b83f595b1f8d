package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

/**
 * Asks the backend for the message that sets a box's real-time clock.
 */
public interface RtcSyncRepository extends Parcelable {

    Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request);
}
