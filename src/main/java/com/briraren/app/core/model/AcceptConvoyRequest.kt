/*
 * Carries the convoy identifier sent to accept a convoy. Gson serializes it under the key
 * convoy_id, and it can be passed between Android components as a Parcelable whose parcel holds
 * only that one string.
 */
package com.briraren.app.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AcceptConvoyRequest(@SerializedName("convoy_id") val convoyId: String) : Serializable,
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // This must stay in step with createFromParcel, which reads this string back as the first
        // and only value.
        writeString(convoyId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AcceptConvoyRequest> =
            object : Parcelable.Creator<AcceptConvoyRequest> {
                override fun createFromParcel(source: Parcel): AcceptConvoyRequest =
                    AcceptConvoyRequest(
                        source.readString()!!
                    )

                override fun newArray(size: Int): Array<AcceptConvoyRequest?> = arrayOfNulls(size)
            }
    }
}
