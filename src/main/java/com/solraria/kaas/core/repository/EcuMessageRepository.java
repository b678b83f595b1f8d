package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The ECU messages due to the boxes of the user's keys: from the backend, cached locally.
 */
public interface EcuMessageRepository extends Parcelable {

    void evictAll();

    Flowable<List<EcuMessagePrivate>> getEcuMessages();

    Single<List<EcuMessagePrivate>> getEcuMessages(List<String> ecuMessageIds);

    Flowable<List<EcuMessagePrivate>> getEcuMessages(String version);
}
