/*
 * Holds an image id and its sha1 string, readable from JSON and parcelable in that order.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("id") val id: String,

    @SerializedName("sha1") val sha1: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(sha1)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Image> {
        /**
         * Both strings are read with !!, so a parcel carrying a null id or sha1 fails here.
         */
        override fun createFromParcel(parcel: Parcel): Image = Image(
            id = parcel.readString()!!,
            sha1 = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
    }
}
