package com.briraren.app.core.model.server

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * Currency class.
 *
 * @property name The name of the currency ("Euro").
 * @property code The code of the currency ("EUR").
 * @property usd_rate The exchange rate against USD.
 */
@SuppressLint("ParcelCreator")
class Currency(
    private var name: String,
    private var code: String,
    private var usd_rate: Float
) : Parcelable {
    override fun describeContents() = 0
    /**
     * The write order is name, code, rate, and createFromParcel reads in the same order. Name and
     * code are non-null, so the !! on read holds for parcels written here.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(name)
        writeString(code)
        // The rate keeps Float precision through the parcel, because writeFloat and readFloat are
        // paired.
        writeFloat(usd_rate)
    }

    companion object CREATOR : Parcelable.Creator<Currency> {
        override fun createFromParcel(parcel: Parcel): Currency = parcel.run {
            Currency(
                name = readString()!!,
                code = readString()!!,
                usd_rate = readFloat()
            )
        }

        override fun newArray(size: Int): Array<Currency?> {
            return arrayOfNulls(size)
        }
    }
}
