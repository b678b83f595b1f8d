package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps the ECU messages a data store answers to the messages EcuMessageDataRepository hands out.
 * Both are EcuMessagePrivate since the entity join, so each is copied by EcuCommandEntityMapper;
 * null entries are dropped.
 */
@Singleton
public class EcuMessageEntityDataMapper implements Parcelable {

    @Inject
    public EcuMessageEntityDataMapper() {
    }

    public List<EcuMessagePrivate> transform(final Collection<EcuMessagePrivate> messages) {
        final List<EcuMessagePrivate> result = new ArrayList<>();
        for (final EcuMessagePrivate message : messages) {
            if (message != null) {
                result.add(EcuCommandEntityMapper.toEcuMessage(message));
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

    public static final Creator<EcuMessageEntityDataMapper> CREATOR = new Creator<EcuMessageEntityDataMapper>() {
        @Override
        public EcuMessageEntityDataMapper createFromParcel(final Parcel in) {
            // The mapper holds no state, so nothing is read from the parcel.
            return new EcuMessageEntityDataMapper();
        }

        @Override
        public EcuMessageEntityDataMapper[] newArray(final int size) {
            return new EcuMessageEntityDataMapper[size];
        }
    };
}
