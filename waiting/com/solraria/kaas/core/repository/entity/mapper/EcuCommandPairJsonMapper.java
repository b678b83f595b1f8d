/*
 * Converts EcuCommandPair entities into EcuCommandJson objects, copying the command name and code
 * unchanged and leaving out null pairs. The conversion is a static method, so callers need no
 * injected instance. The instance itself has no state; its Parcelable support writes nothing and
 * rebuilds an empty mapper when read.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommandPair;
import com.solraria.kaas.core.repository.net.pojo.EcuCommandJson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandPairJsonMapper implements Parcelable {

    @Inject
    public EcuCommandPairJsonMapper() {
    }

    public EcuCommandPairJsonMapper(final byte ignored) {
    }

    public static final Creator<EcuCommandPairJsonMapper> CREATOR =
            new Creator<EcuCommandPairJsonMapper>() {
        @Override
        public EcuCommandPairJsonMapper createFromParcel(final Parcel in) {
            return new EcuCommandPairJsonMapper((byte) 0);
        }

        @Override
        public EcuCommandPairJsonMapper[] newArray(final int size) {
            return new EcuCommandPairJsonMapper[size];
        }
    };

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }

    /**
     * Maps list of EcuCommandPair to list of EcuCommandJson.
     *
     * @param ecuCommandCollection collection passed to be mapped.
     *
     * @return list of EcuCommandJson objects.
     */
    public static List<EcuCommandJson> toJsonList(
            final Collection<EcuCommandPair> ecuCommandCollection) {
        final List<EcuCommandJson> result = new ArrayList<>();
        // The input collection must not be null. A null pair leaves entity null and is skipped, so
        // two pairs plus one null give a two-element list.
        for (final EcuCommandPair pair : ecuCommandCollection) {
            EcuCommandJson entity = null;
            if (pair != null) {
                // Name and code are set independently, so a pair with a null code still yields an
                // entry whose code is null.
                entity = new EcuCommandJson();
                entity.setCommandName(pair.getCommandName());
                entity.setCommandCode(pair.getCommandCode());
            }
            if (entity != null) {
                result.add(entity);
            }
        }
        return result;
    }
}
