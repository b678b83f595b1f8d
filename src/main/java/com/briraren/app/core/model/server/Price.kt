/*
 * Holds three integer amounts, total, day and diff, each defaulting to zero. They are parcelled as
 * three ints in that order, and CREATOR reads them back in the same order, so reordering either
 * side swaps the amounts.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

data class Price(
    private val total: Int = 0,
    private val day: Int = 0,
    private val diff: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Price> {
            override fun createFromParcel(source: Parcel): Price = with(source) {
                Price(
                    total = readInt(),
                    day = readInt(),
                    diff = readInt()
                )
            }

            override fun newArray(size: Int): Array<Price?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        dest.writeInt(total)
        dest.writeInt(day)
        dest.writeInt(diff)
    }
}
