/*
 * Makes copies of EcuCommandPrivate values, taking over only the shared device id and the encoded
 * command. The collection overload runs each element through the single-value transform and keeps
 * only non-null results. The mapper also takes part in Parcel transport, but it writes no state,
 * so the CREATOR just builds a fresh, empty mapper.
 */
package com.solraria.kaas.core.repository.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.EcuCommandPrivate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandPrivateDataMapper implements Parcelable{

    @Inject
    public EcuCommandPrivateDataMapper() {}


    public EcuCommandPrivateDataMapper(Parcel in) {
    }


    /**
     * Null input gives null; otherwise a new object is built and only the two values are copied
     * into it, so the input itself is never changed.
     */
    public EcuCommandPrivate transform(EcuCommandPrivate secuCommandPrivate){
        EcuCommandPrivate ecuCommandPrivateData = null;
        if (secuCommandPrivate != null) {
            ecuCommandPrivateData = new EcuCommandPrivate();
            ecuCommandPrivateData.setSharedDeviceId(secuCommandPrivate.getSharedDeviceId());
            ecuCommandPrivateData.setEncodedCommand(secuCommandPrivate.getEncodedCommand());

        }

        return ecuCommandPrivateData;

    }

    /**
     * The collection must be non-null because the loop dereferences it; null elements come back
     * null and are skipped, so [a, null, b] yields two copies in the same order.
     */
    public List<EcuCommandPrivate> transform(Collection<EcuCommandPrivate> ecuCommandPrivateCollection) {
        ArrayList<EcuCommandPrivate> ecuCommandPrivateDataList = new ArrayList<>();
        EcuCommandPrivate ecuCommandPrivateData;
        for (EcuCommandPrivate secuCommandPrivate : ecuCommandPrivateCollection) {
            ecuCommandPrivateData = transform(secuCommandPrivate);
            if (ecuCommandPrivateData != null) {
                ecuCommandPrivateDataList.add(ecuCommandPrivateData);
            }
        }

        return ecuCommandPrivateDataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<EcuCommandPrivateDataMapper> CREATOR = new Creator<EcuCommandPrivateDataMapper>() {
        @Override
        public EcuCommandPrivateDataMapper createFromParcel(Parcel in) {
            return new EcuCommandPrivateDataMapper(in);
        }

        @Override
        public EcuCommandPrivateDataMapper[] newArray(int size) {
            return new EcuCommandPrivateDataMapper[size];
        }
    };
}
