/*
 * Converts a collection of VirtualKeyPrivate objects back into EcuCommand entities, the reverse of
 * EcuCommandMapper. Each non-null key is copied field by field. Joda dates become java.util.Date
 * only when set, the shared device module type is stored as its string form, and a missing slot ID
 * is replaced with -1. Null keys produce no entry. The class has no state, so its Parcelable
 * support writes nothing and reading builds a new empty mapper.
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

@Singleton
public class VirtualKeyMapper implements Parcelable {

    @Inject
    public VirtualKeyMapper() {
    }

    public VirtualKeyMapper(final byte ignored) {
    }

    public static final Creator<VirtualKeyMapper> CREATOR =
            new Creator<VirtualKeyMapper>() {
        @Override
        public VirtualKeyMapper createFromParcel(final Parcel in) {
            // Ignores the parcel contents, since nothing was written.
            return new VirtualKeyMapper((byte) 0);
        }

        @Override
        public VirtualKeyMapper[] newArray(final int size) {
            return new VirtualKeyMapper[size];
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
     * Maps from list of VirtualKey to list of EcuCommand.
     *
     * @param virtualKeys collection passed to be mapped.
     *
     * @return list of EcuCommand.
     */
    public List<EcuCommand> toEcuCommands(
            final Collection<VirtualKeyPrivate> virtualKeys) {
        final List<EcuCommand> result = new ArrayList<>();
        // virtualKeys must be non-null because the loop iterates it directly. A null element
        // leaves ecuCommand null, and it is filtered out at the end of the loop body.
        for (final VirtualKeyPrivate virtualKey : virtualKeys) {
            EcuCommand ecuCommand = null;
            if (virtualKey != null) {
                ecuCommand = new EcuCommand();

                ecuCommand.setId(virtualKey.getId());
                ecuCommand.setClientDeviceActionsAllowed(
                        virtualKey.getClientDeviceActionsAllowed());
                ecuCommand.setClientDeviceNumberOfActionsAllowed(
                        virtualKey.getClientDeviceNumberOfActionsAllowed());
                ecuCommand.setBluetoothName(virtualKey.getBluetoothName());
                ecuCommand.setEcuMessageVersion(
                        virtualKey.getEcuMessageVersion());
                ecuCommand.setFlagClientDevicePublicKeyOnline(
                        virtualKey.isFlagClientDevicePublicKeyOnline());
                ecuCommand.setSerialNumber(virtualKey.getSerialNumber());
                ecuCommand.setSharedDeviceId(virtualKey.getSharedDeviceId());
                // The module type must be non-null here, since toString() is called on it; its
                // string form is what the entity stores.
                ecuCommand.setSharedDeviceModuleType(virtualKey.
                        getSharedDeviceModuleType().toString());
                ecuCommand.setSharedDevicePublicKey(
                        virtualKey.getSharedDevicePublicKey());

                // Null dates are skipped, leaving the entity's Date fields null; toDate() keeps
                // the same millisecond instant as the DateTime.
                if (virtualKey.getValidityEndDate() != null) {
                    ecuCommand.setValidityEndDate(
                            virtualKey.getValidityEndDate().toDate());
                }
                if (virtualKey.getValidityStartDate() != null) {
                    ecuCommand.setValidityStartDate(
                            virtualKey.getValidityStartDate().toDate());
                }
                if (virtualKey.getIntervalEndDate() != null) {
                    ecuCommand.setIntervalEndDate(
                            virtualKey.getIntervalEndDate().toDate());
                }
                if (virtualKey.getIntervalStartDate() != null) {
                    ecuCommand.setIntervalStartDate(
                            virtualKey.getIntervalStartDate().toDate());
                }

                ecuCommand.setSignatureMiddleware(
                        virtualKey.getSignatureMiddleware());
                ecuCommand.setVirtualKeyVersion(
                        virtualKey.getVirtualKeyVersion());
                // A missing slot becomes -1, so the entity's slot ID is never null after mapping.
                // For example, a key with no slot gives slotId -1, while a key with slot 3 keeps
                // 3.
                if (virtualKey.getSlotId() != null) {
                    ecuCommand.setSlotId(virtualKey.getSlotId());
                } else {
                    ecuCommand.setSlotId(-1);
                }
                ecuCommand.setServiceUUID(virtualKey.getServiceUUID());
                ecuCommand.setDeviceFilterKey(
                        virtualKey.getDeviceFilterKey());
            }
            if (ecuCommand != null) {
                result.add(ecuCommand);
            }
        }
        return result;
    }
}
