/*
 * Carries a list of Return entries and a status string, and flattens them into an Android Parcel
 * so the object can cross component boundaries. The reader in CREATOR must mirror writeToParcel
 * exactly: a count, then that many serialized entries, then the status.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

class ReturnsResult(
    val returns: List<Return>,
    override val status: String?
) : BaseResponse {

    override fun isSuccessful(): Boolean {
        return super.isSuccessful()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // list size first, then each entry as a Serializable
        out.writeInt(returns.size)
        for (item in returns) {
            out.writeSerializable(item)
        }
        out.writeString(status)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReturnsResult>{
            override fun createFromParcel(parcel: Parcel): ReturnsResult {
                val size = parcel.readInt()
                val returns = ArrayList<Return>(size)
                for (i in 0 until size) {
                    // The count read first bounds the loop, so a zero count yields an empty list;
                    // the cast throws if a stored entry is not a Return.
                    returns.add(parcel.readSerializable() as Return)
                }
                return ReturnsResult(
                    returns,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ReturnsResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
