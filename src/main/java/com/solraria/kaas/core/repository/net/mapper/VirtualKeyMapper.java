/*
 * Maps a virtual key JSON response onto a VirtualKeyPrivate entity with one static method, field
 * by field. The four date fields are copied only when present, and the JSON's access-device fields
 * feed the entity's client-device setters. The instance has no fields, so injection and parceling
 * carry no state.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Virtual key mapper.
 *
 */
@Singleton
public class VirtualKeyMapper implements Parcelable {

    public static final Creator<VirtualKeyMapper> CREATOR
            = new Creator<VirtualKeyMapper>() {
        @Override
        public VirtualKeyMapper createFromParcel(Parcel in) {
            return new VirtualKeyMapper(in);
        }

        @Override
        public VirtualKeyMapper[] newArray(int size) {
            return new VirtualKeyMapper[size];
        }
    };

    /**
     * Returns null only for null input; primitive JSON fields arrive as 0 or false when their keys
     * were absent, and these are copied without checks.
     */
    public static VirtualKeyPrivate toEntity(final VirtualKeyJson json) {
        VirtualKeyPrivate entity = null;

        if (json != null) {
            entity = new VirtualKeyPrivate();

            entity.setId(json.getId());
            // The two access-device getters read the client_device_* JSON keys, so the names line
            // up again on the entity side.
            entity.setClientDeviceActionsAllowed(json.getAccessDeviceActionsAllowed());
            entity.setClientDeviceNumberOfActionsAllowed(json.getAccessDeviceNumberOfActionsAllowed());
            entity.setBluetoothName(json.getBluetoothName());
            entity.setEcuMessageVersion(json.getEcuMessageVersion());
            entity.setFlagClientDevicePublicKeyOnline(json.getFlagAccessDevicePublicKeyOnline());
            entity.setSerialNumber(json.getSerialNumber());
            entity.setSharedDeviceId(json.getSharedDeviceId());
            entity.setSharedDeviceModuleType(json.getSharedDeviceModuleType());
            entity.setSharedDevicePublicKey(json.getSharedDevicePublicKey());

            // Each date is converted with Joda's toDateTime only when present; for a missing date
            // the setter is never called and the entity keeps whatever default it has.
            if (json.getValidityEndDate() != null) {
                entity.setValidityEndDate(json.getValidityEndDate().toDateTime());
            }

            if (json.getValidityStartDate() != null) {
                entity.setValidityStartDate(json.getValidityStartDate().toDateTime());
            }

            if (json.getIntervalEndDate() != null) {
                entity.setIntervalEndDate(json.getIntervalEndDate().toDateTime());
            }

            if (json.getIntervalStartDate() != null) {
                entity.setIntervalStartDate(json.getIntervalStartDate().toDateTime());
            }

            // The remaining string fields are copied as they are, including nulls.
            entity.setSignatureMiddleware(json.getSignatureMiddleware());
            entity.setVirtualKeyVersion(json.getVirtualKeyVersion());
            entity.setDeviceFilterKey(json.getDeviceFilterKey());
            entity.setServiceUUID(json.getServiceUUID());
        }

        return entity;
    }

    @Inject
    public VirtualKeyMapper() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public VirtualKeyMapper(Parcel in) {
    }
}
