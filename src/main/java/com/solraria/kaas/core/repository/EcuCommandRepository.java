package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;

import java.util.List;

import io.reactivex.Single;

/**
 * Uploads the commands a box gave back to the backend, and drops the cached ones on close.
 */
public interface EcuCommandRepository extends Parcelable {

    Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommandPrivateList);

    void evictAll();
}
