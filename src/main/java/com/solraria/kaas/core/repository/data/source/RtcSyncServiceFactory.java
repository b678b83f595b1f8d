/*
 * Singleton holding the injected RestApi, which builds a new NetworkRtcSyncService around it on
 * each createRtcSyncService call. It is also Parcelable. writeToParcel stores the RestApi as a
 * parcelable, and the Parcel constructor reads it back, so the factory can be rebuilt from a
 * Parcel.
 */
package com.solraria.kaas.core.repository.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RtcSyncServiceFactory
        implements Parcelable {

  private final RestApi restApi;

  @Inject
  public RtcSyncServiceFactory(RestApi restApi) {
    this.restApi = restApi;
  }

  public final NetworkRtcSyncService createRtcSyncService() {
    return new NetworkRtcSyncService(restApi);
  }

  /**
   * Rebuilding from a Parcel goes through the Parcel constructor, not through injection.
   */
  public static final Creator<RtcSyncServiceFactory> CREATOR =
          new Creator<RtcSyncServiceFactory>() {
            @Override
            public RtcSyncServiceFactory createFromParcel(Parcel in) {
              return new RtcSyncServiceFactory(in);
            }

            @Override
            public RtcSyncServiceFactory[] newArray(int size) {
              return new RtcSyncServiceFactory[size];
            }
          };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // This is the only value written, so the Parcel constructor must read back exactly one
    // parcelable.
    parcel.writeParcelable(restApi, i);
  }

  public RtcSyncServiceFactory(Parcel in) {
    restApi = in.readParcelable(RestApi.class.getClassLoader());
  }
}
