/*
 * Describes one picture record from the server, with four optional strings mapped to snake_case
 * JSON keys, and makes it Parcelable. The parcel constructor reads the strings in the order
 * writeToParcel writes them: code, imageSha1, imageId, createdAt. CREATOR builds instances through
 * that constructor. All four may be null in both directions, since no !! is applied.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Picture(@SerializedName("code") val code: String? = null,
                   @SerializedName("image_sha1") val imageSha1: String? = null,
                   @SerializedName("image_id") val imageId: String? = null,
                   @SerializedName("created_at") val createdAt: String? = null) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(imageSha1)
        parcel.writeString(imageId)
        parcel.writeString(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Picture> {
            override fun createFromParcel(parcel: Parcel): Picture {
                return Picture(parcel)
            }

            override fun newArray(size: Int): Array<Picture?> {
                return arrayOfNulls(size)
            }
        }
    }
}
