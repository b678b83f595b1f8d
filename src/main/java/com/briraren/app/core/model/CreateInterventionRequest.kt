/*
 * Request body naming a booking and an optional device for a new intervention; it is serialized by
 * Gson and parcelable.
 */
package com.briraren.app.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CreateInterventionRequest(
        @SerializedName("booking_id") val bookingId: String,
        @SerializedName("device_id") val deviceId: String?
) : Serializable, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(bookingId)
        // writeString accepts null and readString returns it, so a missing device id survives the
        // round trip. The booking id, by contrast, is forced non-null with !! on read, which
        // throws if it was null.
        writeString(deviceId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateInterventionRequest> = object : Parcelable.Creator<CreateInterventionRequest> {
            override fun createFromParcel(source: Parcel): CreateInterventionRequest = CreateInterventionRequest(
                    source.readString()!!,
                    source.readString()
            )
            override fun newArray(size: Int): Array<CreateInterventionRequest?> = arrayOfNulls(size)
        }
    }
}
