/*
 * Turns ECU message JSON from the network layer into EcuMessagePrivate objects, one at a time or
 * over a whole collection, where the collection method hands each element to the single-item
 * method. Both conversions are static and the class has no fields, so the injected singleton holds
 * no state and its Parcelable methods write and read nothing.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.net.pojo.EcuMessageJson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * ECU message mapper.
 *
 */
@Singleton
public class EcuMessageMapper implements Parcelable {

    public static final Creator<EcuMessageMapper> CREATOR
            = new Creator<EcuMessageMapper>() {
        @Override
        public EcuMessageMapper createFromParcel(Parcel in) {
            return new EcuMessageMapper(in);
        }

        @Override
        public EcuMessageMapper[] newArray(int size) {
            return new EcuMessageMapper[size];
        }
    };

    /**
     * Never returns null: a null collection yields an empty list, and null elements are dropped
     * because toEcuCommand returns null for them, so [a, null, b] gives a two-item list in the
     * original order.
     */
    public static List<EcuMessagePrivate> toEcuCommands(
            final Collection<EcuMessageJson> responses
    ) {
        final List<EcuMessagePrivate> result = new ArrayList<>();

        if (responses != null) {
            EcuMessagePrivate ecuCommand;

            for (EcuMessageJson response : responses) {
                ecuCommand = toEcuCommand(response);

                if (ecuCommand != null) {
                    result.add(ecuCommand);
                }
            }
        }

        return result;
    }

    /**
     * Returns null only for null input; otherwise copies id, shared device id, serial number and
     * encoded message across unchanged, without checking them.
     */
    public static EcuMessagePrivate toEcuCommand(final EcuMessageJson response) {
        EcuMessagePrivate ecuCommand = null;

        if (response != null) {
            ecuCommand = new EcuMessagePrivate();

            ecuCommand.setId(response.getId());
            ecuCommand.setSharedDeviceId(response.getSharedDeviceId());
            ecuCommand.setSerialNumber(response.getSerialNumber());
            ecuCommand.setEncodedMessage(response.getEncodedMessage());
        }

        return ecuCommand;
    }

    @Inject
    public EcuMessageMapper() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing to write because the mapper has no fields; the parcel constructor matches this by
     * reading nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public EcuMessageMapper(Parcel in) {
    }
}
