/*
 * Contract for a Parcelable store of ECU messages: loads them by shared device id or all at once
 * as Flowable streams, and saves, deletes or clears lists.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;

import io.reactivex.Flowable;

import java.util.List;

public interface EcuCommandCache extends Parcelable {

    Flowable<List<EcuMessagePrivate>> loadEcuCommands(String sharedDeviceId);

    void saveEcuCommands(List<EcuMessagePrivate> list);

    void clear();

    Flowable<List<EcuMessagePrivate>> observeAllEcuCommands();

    void deleteEcuCommands(List<EcuMessagePrivate> list);

}
