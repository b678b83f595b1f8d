package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps the keys given to VirtualKeyDataRepository.updateVirtualKeys to the records the local store
 * keeps. Both are VirtualKeyPrivate since the entity join, so the keys pass as they are; null entries
 * are dropped.
 */
@Singleton
public class VirtualKeyPrivateDataMapper implements Parcelable {

    @Inject
    public VirtualKeyPrivateDataMapper() {
    }

    public List<VirtualKeyPrivate> transform(final Collection<VirtualKeyPrivate> virtualKeys) {
        final List<VirtualKeyPrivate> result = new ArrayList<>();
        for (final VirtualKeyPrivate virtualKey : virtualKeys) {
            if (virtualKey != null) {
                result.add(virtualKey);
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }

    public static final Creator<VirtualKeyPrivateDataMapper> CREATOR = new Creator<VirtualKeyPrivateDataMapper>() {
        @Override
        public VirtualKeyPrivateDataMapper createFromParcel(final Parcel in) {
            // The mapper holds no state, so nothing is read from the parcel.
            return new VirtualKeyPrivateDataMapper();
        }

        @Override
        public VirtualKeyPrivateDataMapper[] newArray(final int size) {
            return new VirtualKeyPrivateDataMapper[size];
        }
    };
}
