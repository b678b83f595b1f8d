/*
 * Records a found item with a Joda DateTime for when it was found, an optional description, an
 * image SHA-1 and a local image path. Only the first three have @SerializedName names, so Gson
 * uses "imagePath" for the last. Parcelling writes the timestamp, then three strings, and
 * createFromParcel reads them back in that order.
 */
package com.briraren.app.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.joda.time.DateTime

data class FoundItem(
    @SerializedName("found_at") val foundAt: DateTime,
    @SerializedName("description") val description: String?,
    @SerializedName("image_sha1") val imageSha1: String?,
    val imagePath: String?,
) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // DateTime goes through Java serialization because Joda's DateTime is Serializable, and it
        // is cast back on read.
        out.writeSerializable(foundAt)
        out.writeString(description)
        out.writeString(imageSha1)
        out.writeString(imagePath)
    }

    companion object CREATOR : Parcelable.Creator<FoundItem> {
        /**
         * The cast fails if the first parcel value was not a DateTime, for example when the write
         * order changes.
         */
        override fun createFromParcel(parcel: Parcel): FoundItem {
            return FoundItem(
                parcel.readSerializable() as DateTime,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FoundItem?> {
            return arrayOfNulls(size)
        }
    }
}
