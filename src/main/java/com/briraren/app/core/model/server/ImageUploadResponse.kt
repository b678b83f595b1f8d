/*
 * Carries the url, id and status of a server reply as a Parcelable, so it can travel in a Parcel.
 * writeToParcel and CREATOR must handle the three strings in the same order.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

class ImageUploadResponse(val url: String? = null, val id: String? = null, override val status: String? = null) : Parcelable, BaseResponse {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(url)
        writeString(id)
        writeString(status)
    }
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ImageUploadResponse> {
            override fun newArray(size: Int): Array<ImageUploadResponse?> {
                return arrayOfNulls(size)
            }

            // Reads in the order writeToParcel writes: url, id, status. Reordering one side alone
            // would silently swap the values, since all three are strings.
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                ImageUploadResponse(
                    url = readString(),
                    id = readString(),
                    status = readString(),
                )
            }
        }
    }
}
