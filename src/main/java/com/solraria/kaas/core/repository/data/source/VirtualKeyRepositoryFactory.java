/*
 * Singleton that builds the two VirtualKeyRepository implementations over one shared KeyedCache.
 * One is a cache-only store, and the other is a network store that writes into that same cache, so
 * keys loaded through the network store can be read through the local one. Each create call
 * returns a new repository. It is Parcelable and writes the cache and the RestApi in that order.
 */
package com.solraria.kaas.core.repository.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.cache.KeyedCache;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VirtualKeyRepositoryFactory implements Parcelable {

  private final KeyedCache cache;
  private final RestApi restApi;

  @Inject
  public VirtualKeyRepositoryFactory(
      final KeyedCache cache,
      final RestApi restApi) {
    this.cache = cache;
    this.restApi = restApi;
  }

  public VirtualKeyRepository createLocalDataStore() {
    // Cache-only store: network operations on it throw.
    return new CachedVirtualKeyRepository(cache);
  }

  public VirtualKeyRepository createCloudDataStore() {
    // Gets the same cache as createLocalDataStore, which is what links the two stores.
    return new NetworkVirtualKeyRepository(restApi, cache);
  }

  public static final Creator<VirtualKeyRepositoryFactory> CREATOR = new Creator<VirtualKeyRepositoryFactory>() {
    @Override
    public VirtualKeyRepositoryFactory createFromParcel(Parcel in) {
      return new VirtualKeyRepositoryFactory(in);
    }

    @Override
    public VirtualKeyRepositoryFactory[] newArray(int size) {
      return new VirtualKeyRepositoryFactory[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Order matters here. The Parcel constructor reads the cache first and the RestApi second, so
    // the write order and the read order must change together.
    parcel.writeParcelable(cache, i);
    parcel.writeParcelable(restApi, i);
  }

  public VirtualKeyRepositoryFactory(Parcel in) {
    cache = in.readParcelable(KeyedCache.class.getClassLoader());
    restApi = in.readParcelable(RestApi.class.getClassLoader());
  }
}
