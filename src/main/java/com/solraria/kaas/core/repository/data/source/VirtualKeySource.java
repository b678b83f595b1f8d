/*
 * Contract for a virtual key source: fetch keys for a list of instance ids once, observe all keys
 * or one client device's keys as streams, and clear.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface VirtualKeySource {
  Single<List<VirtualKeyPrivate>> fetchVirtualKeys(List<String> instanceIds);
  Flowable<List<VirtualKeyPrivate>> observeVirtualKeys();
  Flowable<List<VirtualKeyPrivate>> observeVirtualKeysFor(String clientDeviceId);
  void clear();
}
