/*
 * Turns EcuCommandRecord entries into EcuMessagePrivate objects, singly through the static
 * toEcuMessage or over a collection through toEcuMessages. toEcuMessages calls toEcuMessage for
 * each element and drops null results. The record's command ID, shared device ID and serial number
 * are copied directly, and its name becomes the message's encoded text. The class holds no state,
 * and its Parcelable support writes and reads nothing.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.entity.EcuCommandRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandRecordMapper implements Parcelable {

    @Inject
    public EcuCommandRecordMapper() {
    }

    public EcuCommandRecordMapper(final byte ignored) {
    }

    public static final Creator<EcuCommandRecordMapper> CREATOR =
            new Creator<EcuCommandRecordMapper>() {
        @Override
        public EcuCommandRecordMapper createFromParcel(final Parcel in) {
            // No data is read from the parcel because writeToParcel writes none.
            return new EcuCommandRecordMapper((byte) 0);
        }

        @Override
        public EcuCommandRecordMapper[] newArray(final int size) {
            return new EcuCommandRecordMapper[size];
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
     * Maps from EcuCommandRecord to EcuMessage.
     *
     * @param ecuCommandRecord command record passed to be mapped.
     *
     * @return EcuMessage object, or null if the record is null.
     */
    public static EcuMessagePrivate toEcuMessage(
            final EcuCommandRecord ecuCommandRecord) {
        EcuMessagePrivate result = null;
        if (ecuCommandRecord != null) {
            result = new EcuMessagePrivate();
            result.setId(ecuCommandRecord.getCommandId());
            result.setSharedDeviceId(ecuCommandRecord.getSharedDeviceId());
            result.setSerialNumber(ecuCommandRecord.getSerialNumber());
            // The record's name field is what carries the encoded message, so whatever text was
            // stored as the name passes through as-is.
            result.setEncodedMessage(ecuCommandRecord.getName());
        }
        return result;
    }

    /**
     * Maps from list of EcuCommandRecord to list of EcuMessage.
     *
     * @param ecuRecordCollection collection passed to be mapped.
     *
     * @return list of EcuMessage objects.
     */
    public List<EcuMessagePrivate> toEcuMessages(
            final Collection<EcuCommandRecord> ecuRecordCollection) {
        final List<EcuMessagePrivate> result = new ArrayList<>();

        // A null collection throws on iteration. Null records give null messages and are skipped,
        // so the output can be shorter than the input.
        for (final EcuCommandRecord ecuCommandRecord : ecuRecordCollection) {
            final EcuMessagePrivate msg = toEcuMessage(ecuCommandRecord);
            if (msg != null) {
                result.add(msg);
            }
        }
        return result;
    }
}
