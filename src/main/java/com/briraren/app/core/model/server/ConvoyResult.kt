/*
 * Pairs one Convoy with the response status so both can pass through a Parcel. The Convoy is
 * written as a Java-serialized object before the status.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

/**
 * Handle the [Convoy] response from the server.
 *
 * @property convoy The [Convoy] the server returned.
 */
class ConvoyResult(
    val convoy: Convoy,
    override val status: String?,
) : BaseResponse {

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeSerializable(convoy)
        writeString(status)
    }

    companion object CREATOR : Parcelable.Creator<ConvoyResult> {
        /**
         * The non-null cast throws if the serialized entry is null or is not a Convoy.
         */
        override fun createFromParcel(parcel: Parcel): ConvoyResult = parcel.run {
            ConvoyResult(
                convoy = readSerializable() as Convoy,
                status = readString()
            )
        }

        override fun newArray(size: Int): Array<ConvoyResult?> {
            return arrayOfNulls(size)
        }
    }
}
