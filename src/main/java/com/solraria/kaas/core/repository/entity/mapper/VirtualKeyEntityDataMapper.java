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
 * Maps the virtual keys a data store answers to the keys VirtualKeyDataRepository hands out. Both
 * are VirtualKeyPrivate since the entity join, so the keys pass as they are; null entries are dropped.
 */
@Singleton
public class VirtualKeyEntityDataMapper implements Parcelable {

    @Inject
    public VirtualKeyEntityDataMapper() {
    }

    public VirtualKeyPrivate transformVirtualKey(final VirtualKeyPrivate virtualKey) {
        return virtualKey;
    }

    public List<VirtualKeyPrivate> transformVirtualKeys(final Collection<VirtualKeyPrivate> virtualKeys) {
        final List<VirtualKeyPrivate> result = new ArrayList<>();
        for (final VirtualKeyPrivate virtualKey : virtualKeys) {
            if (virtualKey != null) {
                result.add(transformVirtualKey(virtualKey));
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

    public static final Creator<VirtualKeyEntityDataMapper> CREATOR = new Creator<VirtualKeyEntityDataMapper>() {
        @Override
        public VirtualKeyEntityDataMapper createFromParcel(final Parcel in) {
            // The mapper holds no state, so nothing is read from the parcel.
            return new VirtualKeyEntityDataMapper();
        }

        @Override
        public VirtualKeyEntityDataMapper[] newArray(final int size) {
            return new VirtualKeyEntityDataMapper[size];
        }
    };
}
