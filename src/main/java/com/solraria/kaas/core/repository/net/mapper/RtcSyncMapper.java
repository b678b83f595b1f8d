/*
 * Maps an RTC sync network response to an RtcSyncPrivate by converting its embedded ECU message
 * JSON with EcuMessageMapper, passing the result through EcuCommandEntityMapper.toEcuMessage and
 * wrapping that in a new RtcSyncPrivate. Both mappers are injected and stored, but the mapping
 * calls their static methods, so the stored instances matter only for parceling. writeToParcel and
 * the parcel constructor handle the two mappers in the same order, and that order must stay
 * matched.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * RTC sync response mapper.
 */
@Singleton
public class RtcSyncMapper implements Parcelable {

    public static final Creator<RtcSyncMapper> CREATOR = new Creator<RtcSyncMapper>() {
        @Override
        public RtcSyncMapper createFromParcel(Parcel in) {
            return new RtcSyncMapper(in);
        }

        @Override
        public RtcSyncMapper[] newArray(int size) {
            return new RtcSyncMapper[size];
        }
    };

    private final EcuMessageMapper ecuMessageMapper;

    /**
     * Holds the entity-level mapper despite the field name; it is written to and read from the
     * parcel second.
     */
    private final com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper encodedCommand;

    @Inject
    public RtcSyncMapper(
            EcuMessageMapper ecuMessageMapper,
            com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper encodedCommand
    ) {
        this.ecuMessageMapper = ecuMessageMapper;
        this.encodedCommand = encodedCommand;
    }

    /**
     * Maps RTC sync response to sync entity.
     *
     * @param response RTC response.
     * @return Sync entity.
     */
    public RtcSyncPrivate toRtcSync(final GetRtcSyncJsonResponse response) {
        // Null input gives null; any non-null response gives an RtcSyncPrivate, even when it
        // carries no ECU message JSON, in which case toEcuCommand returns null and that null is
        // what gets passed to toEcuMessage.
        RtcSyncPrivate rtcSync = null;

        if (response != null) {
            EcuMessagePrivate ecuMessage =
                    com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper.toEcuMessage(
                            EcuMessageMapper.toEcuCommand(
                                    response.getEcuMessageJson()
                            )
                    );
            rtcSync = new RtcSyncPrivate(
                    ecuMessage
            );
        }

        return rtcSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the parcel constructor, ECU message mapper
        // first, or each field would be read with the wrong class loader and type.
        dest.writeParcelable(this.ecuMessageMapper, flags);
        dest.writeParcelable(this.encodedCommand, flags);
    }

    /**
     * Each read uses the class loader of the expected mapper type so the parcel can resolve the
     * class; a null written on the other side is read back as null.
     */
    public RtcSyncMapper(Parcel in) {
        this.ecuMessageMapper =
                in.readParcelable(EcuMessageMapper.class.getClassLoader());
        this.encodedCommand = in.readParcelable(
                com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper.class
                        .getClassLoader()
        );
    }
}
