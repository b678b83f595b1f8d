package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.entity.VirtualKeyInfo;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface VirtualKeySource {
  /**
   * Implementations may ignore the ids; CachedVirtualKeySource does.
   */
  Single<List<VirtualKeyInfo>> fetchVirtualKeys(List<String> instanceIds);
  Flowable<List<VirtualKeyInfo>> observeVirtualKeys();
  Flowable<List<VirtualKeyInfo>> observeVirtualKeysFor(String clientDeviceId);
  void clear();
}
