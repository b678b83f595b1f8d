/*
 * Keeps the REST API, command store and command mapper as one injected singleton, and
 * createService builds an EcuMessageRepository from them. It can be flattened into a Parcel and
 * rebuilt through CREATOR, which calls the Parcel constructor.
 */
package com.solraria.kaas.core.repository.data.e;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.cache.EcuCommandStore;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuMessageHolder implements Parcelable {
    private final RestApi api;
    private final EcuCommandStore store;
    private final EcuCommandPrivateDataMapper mapper;

    @Inject
    public EcuMessageHolder(RestApi api, EcuCommandStore store, EcuCommandPrivateDataMapper mapper) {
        this.api = api;
        this.store = store;
        this.mapper = mapper;
    }

    /**
     * Each call returns a new repository, but every repository from this holder shares the same
     * API, store and mapper instances, so they all read and write one store.
     */
    public final EcuMessageService createService() {
        return new EcuMessageRepository(this.api, this.store, this.mapper);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is API, store, then mapper, and it must match the reads in the Parcel
        // constructor.
        dest.writeParcelable(this.api, flags);
        dest.writeParcelable(this.store, flags);
        dest.writeParcelable(this.mapper, flags);
    }

    public EcuMessageHolder(Parcel in) {
        this.api = in.readParcelable(RestApi.class.getClassLoader());
        this.store = in.readParcelable(EcuCommandStore.class.getClassLoader());
        this.mapper = in.readParcelable(EcuCommandPrivateDataMapper.class.getClassLoader());
    }

    public static final Parcelable.Creator<EcuMessageHolder> CREATOR = new Creator<EcuMessageHolder>() {
        @Override
        public EcuMessageHolder createFromParcel(Parcel in) {
            return new EcuMessageHolder(in);
        }

        @Override
        public EcuMessageHolder[] newArray(int size) {
            return new EcuMessageHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
