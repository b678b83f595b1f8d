/*
 * Holds the command cache and REST API as one injected singleton and hands out command sources
 * built on them. createCloudDataStore gives an EcuCommandRepository that uses both the API and the
 * cache, while createLocalDataStore gives a source built on the cache alone. The holder can also
 * be written to a Parcel and rebuilt through CREATOR, which calls the Parcel constructor.
 */
package com.solraria.kaas.core.repository.data.e;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandHolder implements Parcelable {

    private final EcuCommandCache cache;
    private final RestApi api;

    @Inject
    public EcuCommandHolder(EcuCommandCache cache, RestApi api) {
        this.cache = cache;
        this.api = api;
    }

    public final EcuCommandSource createCloudDataStore() {
        return new EcuCommandRepository(this.api, this.cache);
    }

    public EcuCommandSource createLocalDataStore() {
        return new EcuCommandSetter(this.cache);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the cache and then the API; the Parcel constructor reads them back in this same
        // order, so reordering either side breaks restoration.
        dest.writeParcelable(this.cache, flags);
        dest.writeParcelable(this.api, flags);
    }

    public EcuCommandHolder(Parcel in) {
        this.cache = in.readParcelable(EcuCommandCache.class.getClassLoader());
        this.api = in.readParcelable(RestApi.class.getClassLoader());
    }

    public static final Parcelable.Creator<EcuCommandHolder> CREATOR = new Creator<EcuCommandHolder>() {
        @Override
        public EcuCommandHolder createFromParcel(Parcel in) {
            return new EcuCommandHolder(in);
        }

        @Override
        public EcuCommandHolder[] newArray(int size) {
            return new EcuCommandHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
