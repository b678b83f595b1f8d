/*
 * Carries a list of Convoy with the response status through a Parcel, written as a count, one
 * serialized object per convoy, then the status.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

/**
 * Handle the [Convoy]s response from the server.
 *
 * @property convoys The [Convoy]s the server returned.
 */
class ConvoysResult(
    val convoys: List<Convoy>,
    override val status: String?,
) : BaseResponse {

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        // An empty list writes 0 and reads back as an empty list.
        writeInt(convoys.size)
        convoys.forEach { writeSerializable(it) }
        writeString(status)
    }

    companion object CREATOR : Parcelable.Creator<ConvoysResult> {
        override fun createFromParcel(parcel: Parcel): ConvoysResult = parcel.run {
            // Each entry is cast to Convoy, so a null or foreign object in the parcel throws.
            ConvoysResult(
                convoys = ArrayList<Convoy>().apply { repeat(readInt()) { add(readSerializable() as Convoy) } },
                status = readString()
            )
        }

        override fun newArray(size: Int): Array<ConvoysResult?> {
            return arrayOfNulls(size)
        }
    }
}
