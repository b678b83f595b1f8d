/*
 * Copies an EcuMessagePrivate into a new instance through the static toEcuMessage, so callers get
 * a separate object and not the input itself. The mapper instance holds no state, which is why
 * writeToParcel writes nothing and CREATOR builds a fresh mapper.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns the ECU message read from the network into the message entity the RTC sync carries.
 */
@Singleton
public class EcuCommandEntityMapper implements Parcelable {

    public static final Creator<EcuCommandEntityMapper> CREATOR = new Creator<EcuCommandEntityMapper>() {
        @Override
        public EcuCommandEntityMapper createFromParcel(Parcel in) {
            return new EcuCommandEntityMapper();
        }

        @Override
        public EcuCommandEntityMapper[] newArray(int size) {
            return new EcuCommandEntityMapper[size];
        }
    };

    @Inject
    public EcuCommandEntityMapper() {
    }

    /**
     * Copies the message into a new entity; null gives null.
     */
    public static EcuMessagePrivate toEcuMessage(final EcuMessagePrivate message) {
        if (message == null) {
            return null;
        }
        // Only the id, shared device id, serial number and encoded message are carried over; any
        // other setting stays at the new object's defaults.
        EcuMessagePrivate entity = new EcuMessagePrivate();
        entity.setId(message.getId());
        entity.setSharedDeviceId(message.getSharedDeviceId());
        entity.setSerialNumber(message.getSerialNumber());
        entity.setEncodedMessage(message.getEncodedMessage());
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
