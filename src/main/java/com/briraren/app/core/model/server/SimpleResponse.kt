/*
 * Holds an optional status and notification text and moves both through an Android Parcel, where
 * null strings survive the round trip.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

class SimpleResponse(
    override val status: String? = null,
    val notification: String? = null
) : BaseResponse {

    override fun isSuccessful(): Boolean {
        return super.isSuccessful()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(notification)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SimpleResponse> {
            override fun createFromParcel(parcel: Parcel): SimpleResponse {
                // Arguments follow the write order, status then notification; reading them in the
                // other order would silently swap the two values.
                return SimpleResponse(
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SimpleResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
