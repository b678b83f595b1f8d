/*
 * Carries a server response holding an optional list of Image records and the status that
 * BaseResponse requires, and makes it Parcelable. The images list is written as a 0/1 presence
 * flag, then a count, then each Image through its own writeToParcel, followed by status. The
 * parcel constructor reads that same sequence, so an empty list comes back empty and null comes
 * back null.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

data class PostDamageResult(
    val images: List<Image>? = null,

    override val status: String? = null
) : BaseResponse, Parcelable {

    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) {
                Image.CREATOR.createFromParcel(parcel)
            },
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (images == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(images.size)
            images.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostDamageResult> {
            override fun createFromParcel(parcel: Parcel): PostDamageResult {
                return PostDamageResult(parcel)
            }

            override fun newArray(size: Int): Array<PostDamageResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
