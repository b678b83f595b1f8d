/*
 * Fetches an RTC sync result for a request through a service created by an injected factory, and
 * can be written to and rebuilt from an Android Parcel. The factory is the only state, and it is
 * the only thing written to the parcel.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.data.source.RtcSyncServiceFactory;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RtcSyncDataRepository implements RtcSyncRepository {

    private final RtcSyncServiceFactory rtcSyncDataStoreFactory;

    /**
     * Constructs a {@link RtcSyncRepository}.
     *
     * @param rtcSyncDataStoreFactory A factory to construct different data source
     *                                       implementations.
     */
    @Inject
    public RtcSyncDataRepository(final RtcSyncServiceFactory rtcSyncDataStoreFactory) {
        this.rtcSyncDataStoreFactory = rtcSyncDataStoreFactory;
    }


    @Override
    public Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request) {
        // createRtcSyncService is called on every request, so no service is held between calls;
        // the Single from sync is returned unchanged.
        return rtcSyncDataStoreFactory.createRtcSyncService().sync(request);
    }

    public RtcSyncDataRepository(Parcel in) {
        // Mirrors writeToParcel, reading back the single factory it wrote.
        rtcSyncDataStoreFactory = (RtcSyncServiceFactory) in.readParcelable(RtcSyncServiceFactory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(rtcSyncDataStoreFactory, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances; newArray only allocates an empty
     * array of the given size.
     */
    public static final Parcelable.Creator<RtcSyncDataRepository> CREATOR = new Parcelable.Creator<RtcSyncDataRepository>() {
        @Override
        public RtcSyncDataRepository createFromParcel(Parcel in) {
            return new RtcSyncDataRepository(in);
        }

        @Override
        public RtcSyncDataRepository[] newArray(int size) {
            return new RtcSyncDataRepository[size];
        }
    };
}
