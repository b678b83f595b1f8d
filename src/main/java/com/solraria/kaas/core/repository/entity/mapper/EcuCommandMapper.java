/*
 * Converts stored EcuCommand rows into VirtualKeyPrivate objects, either one at a time or over a
 * collection. The collection method delegates to the single-object method and drops any null
 * results. Dates are wrapped from java.util.Date into Joda DateTime only when present, and every
 * other field is copied unchanged. The mapper holds no fields, so its Parcelable support is
 * trivial: writing stores nothing and reading just builds a new empty mapper.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.EcuCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

@Singleton
public class EcuCommandMapper implements Parcelable {

    @Inject
    public EcuCommandMapper() {
    }

    /**
     * The byte argument is never read; in this file only CREATOR calls this constructor.
     */
    public EcuCommandMapper(final byte ignored) {
    }

    public static final Creator<EcuCommandMapper> CREATOR =
            new Creator<EcuCommandMapper>() {
        @Override
        public EcuCommandMapper createFromParcel(final Parcel in) {
            // Nothing is read from the parcel, which matches writeToParcel writing nothing; any
            // instance behaves the same because the mapper has no state.
            return new EcuCommandMapper((byte) 0);
        }

        @Override
        public EcuCommandMapper[] newArray(final int size) {
            return new EcuCommandMapper[size];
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
     * Maps from EcuCommand to VirtualKey.
     *
     * @param ecuCommand command passed to be mapped
     *
     * @return Valid VirtualKey object or null if command is null
     */
    public VirtualKeyPrivate toVirtualKey(final EcuCommand ecuCommand) {
        // Stays null when the input is null, which is how toVirtualKeys recognises and skips null
        // elements.
        VirtualKeyPrivate vkp = null;
        if (ecuCommand != null) {
            vkp = new VirtualKeyPrivate();
            vkp.setId(ecuCommand.getId());
            vkp.setClientDeviceActionsAllowed(
                    ecuCommand.getClientDeviceActionsAllowed());
            vkp.setClientDeviceNumberOfActionsAllowed(
                    ecuCommand.getClientDeviceNumberOfActionsAllowed());
            vkp.setBluetoothName(ecuCommand.getBluetoothName());
            vkp.setEcuMessageVersion(ecuCommand.getEcuMessageVersion());
            vkp.setFlagClientDevicePublicKeyOnline(
                    ecuCommand.isFlagClientDevicePublicKeyOnline());
            vkp.setSerialNumber(ecuCommand.getSerialNumber());
            vkp.setSharedDeviceId(ecuCommand.getSharedDeviceId());
            vkp.setSharedDeviceModuleType(
                    ecuCommand.getSharedDeviceModuleType());
            vkp.setSharedDevicePublicKey(
                    ecuCommand.getSharedDevicePublicKey());
            // Each date is copied only if set, and new DateTime(Date) keeps the same millisecond
            // instant; a null date leaves the key's field at whatever VirtualKeyPrivate starts
            // with.
            if (ecuCommand.getValidityEndDate() != null) {
                vkp.setValidityEndDate(
                        new DateTime(ecuCommand.getValidityEndDate()));
            }
            if (ecuCommand.getValidityStartDate() != null) {
                vkp.setValidityStartDate(
                        new DateTime(ecuCommand.getValidityStartDate()));
            }
            if (ecuCommand.getIntervalEndDate() != null) {
                vkp.setIntervalEndDate(
                        new DateTime(ecuCommand.getIntervalEndDate()));
            }
            if (ecuCommand.getIntervalStartDate() != null) {
                vkp.setIntervalStartDate(
                        new DateTime(ecuCommand.getIntervalStartDate()));
            }
            vkp.setSignatureMiddleware(ecuCommand.getSignatureMiddleware());
            vkp.setVirtualKeyVersion(ecuCommand.getVirtualKeyVersion());
            // The slot ID is passed through unchanged, so a -1 that VirtualKeyMapper wrote for a
            // missing slot comes back as -1, not null.
            vkp.setSlotId(ecuCommand.getSlotId());
            vkp.setDeviceFilterKey(ecuCommand.getDeviceFilterKey());
            vkp.setServiceUUID(ecuCommand.getServiceUUID());
        }

        return vkp;
    }

    /**
     * Maps from list of ecuCommand to list of VirtualKey.
     *
     * @param keyCollection collection passed to be mapped.
     *
     * @return list of VirtualKey.
     */
    public List<VirtualKeyPrivate> toVirtualKeys(
            final Collection<EcuCommand> keyCollection) {
        final List<VirtualKeyPrivate> result = new ArrayList<>();

        // The collection must not be null, since iterating it would throw. Null elements map to
        // null and are left out, so a three-element input with one null yields a two-element list.
        for (final EcuCommand key : keyCollection) {
            final VirtualKeyPrivate entity = toVirtualKey(key);
            if (entity != null) {
                result.add(entity);
            }
        }
        return result;
    }
}
