/*
 * Sends lists of ECU commands and clears them through a service taken from an injected
 * EcuMessageHolder, and can be written to and rebuilt from an Android Parcel. Each repository call
 * asks the holder for a service at call time, and the parcel form carries only that holder.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.data.e.EcuMessageHolder;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandDataRepository implements EcuCommandRepository {

    private final EcuMessageHolder ecuCommandDataStoreFactory;

    /**
     * Constructs a {@link EcuCommandRepository}.
     *
     * @param ecuCommandDataStoreFactory A factory to construct different data source
     *                                   implementations.
     */
    @Inject
    public EcuCommandDataRepository(final EcuMessageHolder ecuCommandDataStoreFactory) {
        this.ecuCommandDataStoreFactory = ecuCommandDataStoreFactory;
    }

    @Override
    public Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommandPrivateList) {
        // The Single from the service is returned without retry or error mapping.
        return this.ecuCommandDataStoreFactory.createService().sendEcuCommands(ecuCommandPrivateList);
    }

    @Override
    public void evictAll() {
        // Clearing goes through a service obtained just for this call, the same way sending does.
        this.ecuCommandDataStoreFactory.createService().clearEcuCommands();
    }

    public EcuCommandDataRepository(Parcel in) {
        // Reads back the single parcelable that writeToParcel writes, so the holder must itself be
        // Parcelable.
        ecuCommandDataStoreFactory = (EcuMessageHolder) in.readParcelable(EcuMessageHolder.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ecuCommandDataStoreFactory, flags);
    }

    @Override
    public int describeContents() {
        // Zero means no special contents such as file descriptors are flagged.
        return 0;
    }

    public static final Parcelable.Creator<EcuCommandDataRepository> CREATOR = new Parcelable.Creator<EcuCommandDataRepository>() {
        @Override
        public EcuCommandDataRepository createFromParcel(Parcel in) {
            return new EcuCommandDataRepository(in);
        }

        @Override
        public EcuCommandDataRepository[] newArray(int size) {
            return new EcuCommandDataRepository[size];
        }
    };
}
